<jsp:root xmlns:jsp="http://java.sun.com/JSP/Page" xmlns:f="http://java.sun.com/jsf/core" xmlns:h="http://java.sun.com/jsf/html" version="1.2">
    <f:view>
        <html>
            <head>
                <title>Page1</title>
            </head>
            <body style="display: grid">
                <h:form id="form1">
                    <h:outputText id="outputText1" style="position: absolute; left: 48px; top: 24px" value="Welcome"/>
                    <h:graphicImage id="image1" style="position: absolute; left: 48px; top: 72px" url="images/logo.png"/>
                    <h:commandButton id="button1" style="position: absolute; left: 48px; top: 144px" value="Submit"/>
                    <h:outputLabel id="label1">Name:</h:outputLabel>
                </h:form>
                <form style="position: absolute; left: 288px; top: 24px; width: 192px; height: 144px"></form>
            </body>
        </html>
    </f:view>
</jsp:root>
