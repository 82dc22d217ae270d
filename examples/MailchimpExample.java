import PridaNex.ConnectionSettings;
import PridaNex.ConnectorFactory;
import PridaNex.Context2;
import PridaNex.DriverConnection;
import PridaNex.ExecutionMode;
import PridaNex.LicenseReport;
import PridaNex.RequestExecutor;
import PridaNex.Result;
import PridaNex.Statement;
import PridaNex.TableInfo;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Does the host's part for the MailChimp back end: builds the connection settings from a connection string,
 * opens a connection through ConnectorFactory, then for each further argument lists the tables ("tables"), prints
 * the licence report ("license"), runs an operation with its inputs ("OAUTH verifier=...&callbackurl=...",
 * "GETOAUTHAUTHORIZATIONURL client_id=..."), or runs the SQL text, and prints the rows.
 *
 * java -cp <classes and dependencies> examples/MailchimpExample.java "APIKey=...;PageSize=1000" [--concurrent] tables "SELECT ..."
 */
public class MailchimpExample {
  public static void main(String[] args) throws Exception {
    ConnectionSettings settings = new ConnectionSettings(args[0]);
    boolean concurrent = args.length > 1 && args[1].equals("--concurrent");
    Context2 connection = ConnectorFactory.createConnection(settings, concurrent ? ExecutionMode.CONCURRENT : ExecutionMode.SEQUENTIAL);
    for (int i = concurrent ? 2 : 1; i < args.length; i++) {
      try {
        if (args[i].equalsIgnoreCase("license")) {
          System.out.println(LicenseReport.getLicenseJson());
        } else if (args[i].matches("(OAUTH|GETOAUTHAUTHORIZATIONURL)( .*)?")) {
          Map<String, String> inputs = new HashMap<String, String>();
          for (String pair : args[i].replaceFirst("^\\S+ ?", "").split("&")) {
            if (pair.contains("=")) {
              inputs.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
          }
          for (String name : new String[] {"OAuthClientId", "OAuthClientSecret", "CallbackURL", "OAuthLaunchBrowserCmd"}) {
            if (settings.resolveProperty(name) != null) {
              inputs.putIfAbsent(name.equals("OAuthLaunchBrowserCmd") ? "launch_browser_cmd" : name.toLowerCase(), settings.resolveProperty(name));
            }
          }
          Hashtable<String, Object> objects = new Hashtable<String, Object>();
          objects.put("connection", new DriverConnection(settings, connection));
          for (Map<?, ?> row : new RequestExecutor(settings, null).run(args[i].split(" ")[0], inputs, objects)) {
            System.out.println(row);
          }
        } else if (args[i].equalsIgnoreCase("tables")) {
          for (TableInfo table : connection.getTables(null, null, null, null)) {
            System.out.println(table.getSchema() + "." + table.getName() + "\t" + table.getType());
          }
        } else {
          Result result = connection.execute(connection.prepare(new Statement(args[i], null, null, null)), null, 0);
          System.out.println(String.join("\t", result.getColumnNames()));
          for (Object[] row : result.getRows()) {
            StringBuilder line = new StringBuilder();
            for (Object value : row) {
              line.append(line.length() > 0 ? "\t" : "").append(value);
            }
            System.out.println(line);
          }
          System.out.println("(" + result.getRowCount() + " rows)");
        }
      } catch (Exception e) {
        System.out.println("Error: " + e.getMessage());
      }
    }
  }
}
