package selrorex;

import java.awt.AWTException;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.image.BufferedImage;

public class Notif {

    /**
     * *************************
     * Affichage de Selrorex.message dans la zone de notification ********************
     */
    public static void main() throws AWTException {

        // icone vide : aucune image n'est fournie
        TrayIcon trayIcon = new TrayIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "Selrorex");
        trayIcon.setImageAutoSize(true);
        SystemTray.getSystemTray().add(trayIcon);
        trayIcon.displayMessage("Selrorex", Selrorex.message, TrayIcon.MessageType.INFO);
    }
}
