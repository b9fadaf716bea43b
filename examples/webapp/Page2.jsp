<jsp:root xmlns:jsp="http://java.sun.com/JSP/Page" xmlns:f="http://java.sun.com/jsf/core" xmlns:h="http://java.sun.com/jsf/html" version="1.2">
    <f:view>
        <html>
            <head>
                <title>Page2</title>
            </head>
            <body style="display: grid">
                <h:form id="form1">
                    <h:outputText id="outputText1" style="position: absolute; left: 48px; top: 24px" value="Page two"/>
                </h:form>
            </body>
        </html>
    </f:view>
</jsp:root>
