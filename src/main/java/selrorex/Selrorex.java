/*
 * Checks a local SQLite database under the user's Documents folder and raises notifications about
 * today's meetings, agendas still to write and minutes still to write. main runs SearchODJCR, then
 * SearchReunions. Each method opens its own connection into the shared static connection,
 * statement and result fields and closes it in finally. Each notification sets the shared message
 * field and then calls Notif.main(), so each later call replaces the earlier text. Pending counts
 * come from comparing meeting names in the REUNION table with file names in two save folders.
 */
package selrorex;

import java.awt.AWTException;
import java.io.File;
import java.net.MalformedURLException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

public class Selrorex {

    static Connection connection = null;
    static Statement statement = null;
    static ResultSet result = null;

    public static int count = 0;  // nombre de réunions
    public static int countODJ = 0;  // nombre d'ordres du jour en attente
    public static int countCR = 0;  // nombre de comptes rendus en attente

    public static String message = "";

    /**
     * Hard-coded Windows layout: the database file and both save folders sit under this directory
     * for the current user name.
     */
    public static String PathApp = "C:\\Users\\" + System.getProperty("user.name") + "\\Documents\\Paulinote_Files";

    static String[] listeODJ = new File(PathApp + "\\SauvegardeOrdreDuJour").list();
    static String[] listeCR = new File(PathApp + "\\SauvegardeCompteRendu").list();

    /**
     * Fixed when the class loads, so both searches compare against the same day even if the
     * program runs past midnight.
     */
    static LocalDate current_date = LocalDate.now();
    static String europeanDatePattern = "dd-MM-yyyy";
    /**
     * Stored dates are text in day-month-year order with dashes; this one formatter both builds
     * the query string and parses rows.
     */
    static DateTimeFormatter europeanDateFormatter = DateTimeFormatter.ofPattern(europeanDatePattern);

    /**
     * *********
     * LANCEMENT ********
     */
    public static void main(String[] args) throws AWTException, MalformedURLException, InterruptedException {

        SearchODJCR();
        SearchReunions();

        Thread.sleep(1000);

    }

    /**
     * *************************
     * Recherche reunions du jour ********************
     */
    public static void SearchReunions() throws AWTException, MalformedURLException {

        // Formatted with the same pattern as the stored rows, so the WHERE clause matches by exact
        // string equality.
        String date = europeanDateFormatter.format(current_date);

        try {
            connection = DriverManager.getConnection("jdbc:sqlite:" + PathApp + "\\bdd.db");
            statement = connection.createStatement();
            
            // requete pour trouver le nombre de reunions
            String nb_reu = "SELECT COUNT(*) FROM REUNION WHERE date='" + date  + "'";
            result = statement.executeQuery(nb_reu);
            // COUNT(*) always returns one row, so next() is called without checking its result.
            result.next();

            count = result.getInt(1);

            // affichage message en fonction  du nombre de resultats
            if (count == 1) {
                message = "Vous avez une réunion aujourd'hui";
                Notif.main();
            }

            if (count > 1) {
                message = "Vous avez " + count + " réunions aujourd'hui";
                Notif.main();
            }

        } catch (SQLException e) {
            System.out.println(e);
        } finally {
            try {
                // Close failures are ignored; under JDBC, closing the statement also closes its
                // result set.
                if (statement != null) statement.close();
            } catch (SQLException e) {
            }
            try {
                if (connection != null) connection.close();
            } catch (SQLException e) {
            }
        }
    }

    /**
     * *************************
     * Recherche ODJ  & CR  en attente ********************
     */
    public static void SearchODJCR() throws AWTException, MalformedURLException {

        // Both lists were read once at class load; files saved later are not seen. A missing
        // folder (null list) counts as no saved file.
        int NbODJ = listeODJ == null ? 0 : listeODJ.length;
        int NbCR = listeCR == null ? 0 : listeCR.length;
        
        try {
            connection = DriverManager.getConnection("jdbc:sqlite:" + PathApp + "\\bdd.db");
            statement = connection.createStatement();
            
            // recuperation nom+date des reunions
            String nom_date_reu = "SELECT nom_reu,date FROM REUNION";
            result = statement.executeQuery(nom_date_reu);
            
            while (result.next()) {
                
                String nom = result.getString("nom_reu");
                // A stored date not in the dd-MM-yyyy pattern throws DateTimeParseException, which
                // the SQLException handler does not catch.
                LocalDate date_reu = LocalDate.parse(result.getString("date"), europeanDateFormatter);

                // Positive for future meetings, zero for today, negative for past ones.
                long nb_jour_ecart = ChronoUnit.DAYS.between(current_date, date_reu);  // ecart entre futur/présent et date réunion

                // A meeting 1 to 15 days ahead needs an agenda. If a saved agenda file name ends
                // with the meeting name, the decrement and the increment below cancel, so only
                // unsaved agendas are counted: a meeting "Budget" in 3 days with no file ending in
                // "Budget" adds one.
                if (nb_jour_ecart > 0 && nb_jour_ecart <= 15) {  //ODJ
                    for (int i = 0; i < NbODJ; i++) {
                        if (listeODJ[i].endsWith(nom)) {
                            countODJ--;
                            break;
                        }
                    }
                    countODJ++;
                    // Prints every meeting in the window, whether or not a saved file matched.
                    System.out.println(nom);
                } 
                
                // Today or up to 7 days back needs minutes: an ecart from 0 down to -7 qualifies
                // and -8 does not. Matching saved files cancel out the same way as for agendas.
                if (nb_jour_ecart <= 0 && nb_jour_ecart > (-8)) {  // CR
                    for (int i = 0; i < NbCR; i++) {
                        if (listeCR[i].endsWith(nom)) {
                            countCR--;
                            break;
                        }
                    }
                    countCR++;
                    System.out.println(nom);
                } 
            }
            
            // affichage notification ODJ
            if (countODJ == 1) {
                message = "Vous avez un ordre du jour en attente";
                Notif.main();
            }

            if (countODJ > 1) {
                message = "Vous avez " + countODJ + " ordres du jour en attente";
                Notif.main();
            }
            
            // affichage notification CR
            if (countCR == 1) {
                message = "Vous avez un compte rendu en attente";
                Notif.main();
            }

            if (countCR > 1) {
                message = "Vous avez " + countCR + " comptes rendus en attente";
                Notif.main();
            }
        } catch (SQLException e) {
            System.out.println(e);
        } finally {
            try {
                if (statement != null) statement.close();
            } catch (SQLException e) {
            }
            
            try {
                if (connection != null) connection.close();
            } catch (SQLException e) {
            }
        }
    }

}
