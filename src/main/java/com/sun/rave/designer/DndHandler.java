package com.sun.rave.designer;

import com.sun.beans2.live.LiveBean;
import com.sun.beans2.live.markup.MarkupPosition;
import com.sun.rave.css2.FacesSupport;
import com.sun.rave.insync.faces.FacesBean;
import com.sun.rave.insync.live.LiveUnit;
import com.sun.rave.outline.DropSupport;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Moves or binds live beans dropped on a target bean.
 */
public class DndHandler {
    private static Transferable activeTransferable;

    /** The outline drag in progress, or null. */
    public static Transferable getActiveTransferable() {
        return activeTransferable;
    }

    public static void setActiveTransferable(Transferable t) {
        activeTransferable = t;
    }

    /**
     * The actions that dropping the transferable's beans on the target allows. No action copies
     * beans, so copy is not looked at.
     */
    public int computeActions(LiveBean target, Transferable t, boolean copy, int pos) {
        if (target == null || !(t instanceof LiveBeanTransferable))
            return DnDConstants.ACTION_NONE;
        return actions(target, ((LiveBeanTransferable)t).getBeans());
    }

    /**
     * MOVE when the target is in the beans' context and is neither one of them nor inside one;
     * LINK when the target is a context's root and every bean is a JSF component.
     */
    private static int actions(LiveBean target, LiveBean[] beans) {
        boolean move = true;
        boolean link = target.getBeanParent() == null;
        for (int i = 0; i < beans.length; i++) {
            if (beans[i].getContext() != target.getContext())
                move = false;
            for (LiveBean b = target; b != null; b = b.getBeanParent())
                if (b == beans[i])
                    move = false;
            if (!(FacesSupport.getMarkupBean(beans[i]) instanceof FacesBean))
                link = false;
        }
        return (move ? DnDConstants.ACTION_MOVE : 0) | (link ? DnDConstants.ACTION_LINK : 0);
    }

    /**
     * MOVE puts the beans into the target (CENTER), before it (ABOVE) or after it (BELOW); LINK,
     * or a MOVE onto a target that only links, binds them to the target's context.
     */
    public void bindOrMoveItems(int action, LiveBean[] beans, Transferable t, LiveBean target, int pos) {
        LiveBean parent = pos == DropSupport.CENTER || target.getBeanParent() == null ? target : target.getBeanParent();
        int allowed = actions(parent, beans);
        LiveUnit unit = (LiveUnit)beans[0].getContext();
        if (action == DnDConstants.ACTION_MOVE && (allowed & DnDConstants.ACTION_MOVE) != 0) {
            Element element = FacesSupport.getElement(target);
            Node before = parent == target ? null : pos == DropSupport.ABOVE ? element : element.getNextSibling();
            while (before != null && !(before instanceof Element))
                before = before.getNextSibling();
            unit.moveBeans(beans, new MarkupPosition(parent == target ? element : (Element)element.getParentNode(),
                                                     (Element)before));
        } else if ((action & (DnDConstants.ACTION_MOVE | DnDConstants.ACTION_LINK)) != 0
                   && (allowed & DnDConstants.ACTION_LINK) != 0) {
            unit.bindBeans(beans, target.getContext());
        }
    }
}
