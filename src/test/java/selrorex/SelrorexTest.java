/*
 * Tests for Selrorex's meeting checks. Each one builds a SQLite database and save folders in a
 * temporary directory, points Selrorex's static fields at them, then calls SearchReunions or
 * SearchODJCR. It then checks the counters, the message and whether exactly one tray icon was
 * added. All state lives in Selrorex statics, so preparer must run before each search to reset
 * counters and message.
 */
package selrorex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.SystemTray;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class SelrorexTest {

    @TempDir
    Path dossier;

    /**
     * Prépare bdd.db (REUNION : nom puis écart en jours depuis aujourd'hui, sans table si aucune
     * réunion) et les sauvegardes, puis remet à zéro compteurs et message. Rend le nombre d'icônes
     * déjà dans la zone de notification.
     */
    int preparer(String[] odj, String[] cr, Object... reunions) throws Exception {
        Selrorex.PathApp = Files.createTempDirectory(dossier, "user").resolve("Paulinote_Files").toString();
        // Each call uses a new temporary subfolder, so one scenario's database and save folders
        // never leak into the next.
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + Selrorex.PathApp + "\\bdd.db")) {
            // With no meeting pairs the REUNION table is never created, which is what
            // baseSansTableReunion relies on to get the "no such table" error.
            if (reunions.length > 0) {
                c.createStatement().execute("CREATE TABLE REUNION(nom_reu TEXT, date TEXT)");
                PreparedStatement ps = c.prepareStatement("INSERT INTO REUNION VALUES(?, ?)");
                // Arguments must alternate String name and Integer offset; an odd count or another
                // type throws here.
                for (int i = 0; i < reunions.length; i += 2) {
                    ps.setString(1, (String) reunions[i]);
                    // Dates are stored as text, relative to Selrorex.current_date, so offset 0 is
                    // today and -7 is one week earlier.
                    ps.setString(2, Selrorex.europeanDateFormatter.format(Selrorex.current_date.plusDays((Integer) reunions[i + 1])));
                    ps.executeUpdate();
                }
            }
        }
        Selrorex.listeODJ = sauver("SauvegardeOrdreDuJour", odj);
        Selrorex.listeCR = sauver("SauvegardeCompteRendu", cr);
        // These statics keep their values between searches, so without this reset a second
        // scenario would add to the first one's counts.
        Selrorex.count = Selrorex.countODJ = Selrorex.countCR = 0;
        Selrorex.message = "";
        // Tray icons stay for the whole JVM, so callers compare against this baseline rather than
        // zero.
        return icones();
    }

    static String[] sauver(String nom, String... fichiers) throws Exception {
        // Creates one empty file per saved document; the returned names stand in for what the
        // application lists from that folder.
        File d = new File(Selrorex.PathApp + "\\" + nom);
        d.mkdir();
        for (String f : fichiers) {
            new File(d, f).createNewFile();
        }
        return d.list();
    }

    static int icones() {
        return SystemTray.getSystemTray().getTrayIcons().length;
    }

    @Test
    void reunionsDuJour() throws Exception {
        int avant = preparer(new String[0], new String[0], "Equipe", 0, "Direction", 0, "Budget", 1);
        Selrorex.SearchReunions();
        assertEquals(2, Selrorex.count);
        assertEquals("Vous avez 2 réunions aujourd'hui", Selrorex.message);
        assertEquals(avant + 1, icones());

        avant = preparer(new String[0], new String[0], "Equipe", 0);
        Selrorex.SearchReunions();
        assertEquals("Vous avez une réunion aujourd'hui", Selrorex.message);
        assertEquals(avant + 1, icones());
    }

    @Test
    void ordresDuJourEnAttente() throws Exception {
        // Expects Projet (3 days) and Bilan (15) to be counted. Budget is expected to be skipped
        // because ODJ_Budget exists, and Lointaine (16) to be left out.
        int avant = preparer(new String[]{"ODJ_Budget"}, new String[0],
                "Projet", 3, "Bilan", 15, "Budget", 5, "Lointaine", 16);
        Selrorex.SearchODJCR();
        assertEquals(2, Selrorex.countODJ);
        assertEquals("Vous avez 2 ordres du jour en attente", Selrorex.message);
        assertEquals(avant + 1, icones());

        // première utilisation : dossiers de sauvegarde pas encore créés
        avant = preparer(new String[0], new String[0], "Projet", 3);
        // Null lists reproduce the case where the save folders have not been listed yet.
        Selrorex.listeODJ = Selrorex.listeCR = null;
        Selrorex.SearchODJCR();
        assertEquals("Vous avez un ordre du jour en attente", Selrorex.message);
        assertEquals(avant + 1, icones());
    }

    @Test
    void comptesRendusEnAttente() throws Exception {
        int avant = preparer(new String[0], new String[]{"CR_Bilan"},
                "Equipe", 0, "Revue", -7, "Ancienne", -8, "Bilan", -2);
        Selrorex.SearchODJCR();
        assertEquals(2, Selrorex.countCR);
        assertEquals(0, Selrorex.countODJ);  // la réunion du jour n'attend pas d'ordre du jour
        assertEquals("Vous avez 2 comptes rendus en attente", Selrorex.message);
        assertEquals(avant + 1, icones());
    }

    @Test
    void baseSansTableReunion() throws Exception {
        int avant = preparer(new String[0], new String[0]);
        ByteArrayOutputStream sortie = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // The search reports the SQL error on standard output instead of throwing, so output is
        // captured to check it.
        System.setOut(new PrintStream(sortie, true));
        try {
            Selrorex.SearchReunions();
        } finally {
            System.setOut(out);
        }
        assertTrue(sortie.toString().contains("no such table: REUNION"), sortie.toString());
        assertEquals(0, Selrorex.count);
        assertEquals("", Selrorex.message);
        // An error or an empty result must leave the tray untouched.
        assertEquals(avant, icones());

        // base impossible à ouvrir (dossier absent) au premier lancement du processus
        Selrorex.PathApp = dossier.resolve("absent").resolve("Paulinote_Files").toString();
        // Clearing these forces both searches to try to open the missing database. The test then
        // expects them to return without throwing and without a notification.
        Selrorex.connection = null;
        Selrorex.statement = null;
        Selrorex.SearchODJCR();
        Selrorex.SearchReunions();
        assertEquals(avant, icones());
    }
}
