/*
 * Opens the project folder named by the first argument and shows its Page1 in a frame. First it
 * shows the Application Outline. It then queues opening the project on the event thread. That step
 * queues building the Page1 window, so each step runs after the one before. Any exception while
 * building the window exits with status 1.
 */
import com.sun.rave.designer.DesignViewsCookie;
import com.sun.rave.designer.WebForm;
import com.sun.rave.outline.OutlineTopComp;
import com.sun.rave.outline.ViewOutlineAction;
import com.sun.rave.project.model.Portfolio;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;

/**
 * Does the IDE's part for a project folder: shows the Application Outline, opens the project
 * and opens its Page1 in the designer, each step on the event thread after the one before.
 */
public class IdeHost {
    public static void main(String[] args) {
        // A missing first argument throws before anything is shown.
        final File dir = new File(args[0]).getAbsoluteFile();
        new ViewOutlineAction().performAction();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Portfolio.open(dir);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            // If the DataObject has no DesignViewsCookie, getCookie gives null and
                            // the cast call throws; the catch below handles it.
                            WebForm webform = ((DesignViewsCookie)DataObject.find(new FileObject(new File(dir, "Page1.jsp"))) // NOI18N
                                .getCookie(DesignViewsCookie.class)).getWebForm();
                            JFrame frame = new JFrame("Page1"); // NOI18N
                            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                            frame.getContentPane().add(new JScrollPane(webform.getPane()));
                            frame.setSize(820, 640);
                            frame.setVisible(true);
                            // Runs only once the frame is visible, so the outline follows this web
                            // form.
                            OutlineTopComp.getInstance().setCurrent(webform);
                        } catch (Exception e) {
                            e.printStackTrace();
                            System.exit(1);
                        }
                    }
                });
            }
        });
    }
}
