// Stand-in for an MV (MultiValue) database server with its MVSP service, for the tool and the web services
// stand-in. It answers the client stand-in com.bramemex.mvapi.MVConnection and keeps its state in a data folder.
package stubs.mvserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.bramemex.mvapi.utility.MVString;

import stubs.Frames;

/**
 * The MV database stand-in. Data folder layout:
 * <pre>
 * users.properties                      server users, user=password
 * ACC/account.properties                password=...
 * ACC/subroutines.txt                   catalogue, one line per subroutine: NAME CATALOG-FILE ARG1 ARG2 ...
 * ACC/FILE/DICT/ID                      dictionary items (ADIs)
 * ACC/FILE/DATA/ID                      records of data section DATA (usually DATA = FILE)
 * </pre>
 * A record is a UTF-8 text file, one attribute per line (VM and SVM kept as the characters \u00fd and \u00fc),
 * named by its URL-encoded id. An ADI holds f1 type, f2 attribute number, f3 name, f7 conversion,
 * f8 correlative, f9 justification, f10 length and f11 XSD type (string, decimal, date, int, time).
 * <p>
 * Protocol: each request and answer is a frame of strings (int count, then per string an int byte length
 * and its UTF-8 bytes). Requests: LOGIN user pwd, VERSION, LOGTO account pwd, READ file id,
 * WRITE file id data, QUERY command. Answers: "OK" followed by the values (one per row for QUERY), or
 * "ERR" and the message.
 */
public class MvServer {
    static final String AM = "\u00fe", VM = "\u00fd", SVM = "\u00fc";
    static final String VERSION = "1.5.1";

    /** A failure reported to the client as an MVException. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String message) {
            super(message);
        }
    }

    /** A subroutine body: reads and changes its arguments in place. */
    interface Body {
        void run(MvServer db, String account, String[] args);
    }

    /** The stand-in's subroutine bodies, by subroutine name. */
    static final Map<String, Body> BODIES = new HashMap<String, Body>();
    static {
        // CUSTID -> CUSTOMER: the customer record
        BODIES.put("GETCUSTOMER", (db, acc, a) -> a[1] = db.readData(acc, "CUSTOMERS", a[0]));
        // EMPID -> EMPLOYEE: likewise for an employee
        BODIES.put("GETEMPLOYEE", (db, acc, a) -> a[1] = db.readData(acc, "EMPLOYEES", a[0]));
        // ORDERID -> TOTAL: sum of QTY (f4) x PRICE (f5) over the order lines
        BODIES.put("ORDERTOTAL", (db, acc, a) -> {
            String order = db.readData(acc, "ORDERS", a[0]);
            String[] qty = MVString.extract(order, 4).split(VM, -1), price = MVString.extract(order, 5).split(VM, -1);
            BigDecimal total = BigDecimal.ZERO;
            for (int i = 0; i < qty.length && i < price.length; i++)
                total = total.add(number(qty[i]).multiply(number(price[i])));
            a[1] = total.toPlainString();
        });
        // A, B -> SUM; a non-numeric input fails
        BODIES.put("ADDNUMBERS", (db, acc, a) -> a[2] = number(a[0]).add(number(a[1])).toPlainString());
        // EMPID, PERCENT -> NEWSALARY from SALARY (f3)
        BODIES.put("RAISE", (db, acc, a) -> a[2] = number(MVString.extract(db.readData(acc, "EMPLOYEES", a[0]), 3))
                .multiply(BigDecimal.valueOf(100).add(number(a[1]))).divide(BigDecimal.valueOf(100)).setScale(2, RoundingMode.HALF_UP).toPlainString());
    }

    private final int port;
    private final File dir;
    private ServerSocket server;
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<Socket>());

    public MvServer(int port, File dataDir) {
        this.port = port;
        this.dir = dataDir;
    }

    /** Starts listening on localhost; returns the bound port. */
    public int start() throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    clients.add(s);
                    Thread c = new Thread(() -> serve(s), "mv-client");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "mv-server");
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    public void stop() {
        try {
            if (server != null)
                server.close();
            synchronized (clients) {
                for (Socket s : clients)
                    s.close();
            }
        } catch (IOException e) {
            // stopping anyway
        }
    }

    /** args: [port (default 9000)] [dataDir (default stubs/data/mv)]; runs until killed. */
    public static void main(String[] args) throws Exception {
        MvServer s = new MvServer(args.length > 0 ? Integer.parseInt(args[0]) : 9000, new File(args.length > 1 ? args[1] : "stubs/data/mv"));
        System.out.println("MV stand-in server on port " + s.start() + ", data " + s.dir.getAbsolutePath());
        Thread.currentThread().join();
    }

    /** One client session: the login and the logged-to account. */
    private void serve(Socket s) {
        String user = null, account = null;
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                String[] req = Frames.read(in);
                List<String> answer = new ArrayList<String>();
                try {
                    synchronized (this) {
                        if (req[0].equals("LOGIN")) {
                            String pwd = load(new File(dir, "users.properties")).getProperty(req[1]);
                            if (pwd == null || !pwd.equals(req[2]))
                                throw new Fail("Invalid user name or password for " + req[1]);
                            user = req[1];
                        } else if (user == null) {
                            throw new Fail("Not logged in");
                        } else if (req[0].equals("VERSION")) {
                            answer.add(VERSION);
                        } else if (req[0].equals("LOGTO")) {
                            File acc = new File(dir, req[1] + "/account.properties");
                            if (req[1].isEmpty() || !acc.isFile() || !load(acc).getProperty("password", "").equals(req[2]))
                                throw new Fail("LOGTO " + req[1] + " failed: ACCOUNT NOT DEFINED OR MVSP ENABLED");
                            account = req[1];
                        } else if (req[0].equals("READ")) {
                            String record = read(resolve(account, req[1]), req[2]);
                            if (record == null)
                                throw new Fail("Record " + req[2] + " is not on file " + req[1]);
                            answer.add(record);
                        } else if (req[0].equals("WRITE")) {
                            File f = new File(resolve(account, req[1]), URLEncoder.encode(req[2], "UTF-8"));
                            Files.write(f.toPath(), (req[3].replace(AM, "\n") + "\n").getBytes(StandardCharsets.UTF_8));
                        } else if (req[0].equals("QUERY")) {
                            answer.addAll(query(account, req[1].split(AM, -1)));
                        } else {
                            throw new Fail("Unknown request " + req[0]);
                        }
                    }
                    answer.add(0, "OK");
                } catch (RuntimeException | IOException e) {
                    answer.clear();
                    answer.add("ERR");
                    answer.add(e instanceof Fail ? e.getMessage() : e.toString());
                }
                Frames.write(out, answer);
            }
        } catch (IOException e) {
            // client gone
        } finally {
            clients.remove(s);
        }
    }

    /** Runs an MVAPI command (fields already split on AM); returns the answer rows. */
    private List<String> query(String account, String[] f) throws IOException {
        List<String> rows = new ArrayList<String>();
        switch (f[0]) {
        case "MVAPI.LISTACCOUNTS":
            for (String acc : list(dir))
                if (new File(dir, acc + "/account.properties").isFile())
                    rows.add(acc);
            break;
        case "MVAPI.LISTFILES": { // QUERY ACCOUNT D: one row per data section, D VM dict VM data
            File acc = accountDir(field(f, 2));
            for (String file : list(acc))
                if (new File(acc, file + "/DICT").isDirectory())
                    for (String data : list(new File(acc, file)))
                        if (!data.equals("DICT"))
                            rows.add("D" + VM + file + VM + data);
            break;
        }
        case "MVAPI.LISTADI": { // QUERY FILE: id AM attribute number AM XSD type, by attribute number
            File dict = section(need(account), field(f, 2), true);
            List<String[]> adis = new ArrayList<String[]>();
            for (String id : ids(dict)) {
                String item = read(dict, id);
                String type = MVString.extract(item, 11);
                adis.add(new String[] { id, MVString.extract(item, 2), type.isEmpty() ? "string" : type });
            }
            adis.sort(Comparator.comparing((String[] a) -> a[1], MvServer::compare).thenComparing(a -> a[0]));
            for (String[] a : adis)
                rows.add(String.join(AM, a));
            break;
        }
        case "MVAPI.LISTSUBS": { // NAME ("" = all) AM true|false: name, file, -, precision 4, count, -, -, VM names
            boolean details = f.length > 2 && f[2].startsWith("true");
            for (String[] sub : catalogue(need(account)))
                if (field(f, 1).isEmpty() || f[1].equalsIgnoreCase(sub[0]))
                    rows.add(sub[0] + AM + sub[1] + (details ? AM + AM + "4" + AM + (sub.length - 2) + AM + AM + AM
                            + String.join(VM, Arrays.copyOfRange(sub, 2, sub.length)) : ""));
            break;
        }
        case "MVAPI.CALLSUB": { // NAME AM args...: one row, the arguments after the call; each argument
            // URL-encoded (UTF-8) both ways, so a dynamic array with its marks passes intact
            String name = field(f, 1);
            String[] sub = catalogue(need(account)).stream().filter(s -> s[0].equalsIgnoreCase(name)).findFirst()
                    .orElseThrow(() -> new Fail("Subroutine " + name + " is not catalogued in account " + account));
            Body body = BODIES.get(sub[0].toUpperCase());
            if (body == null)
                throw new Fail("Subroutine " + name + " has no body in the MV stand-in");
            String[] args = Arrays.copyOf(Arrays.copyOfRange(f, 2, f.length), Math.max(f.length - 2, sub.length - 2));
            for (int i = 0; i < args.length; i++)
                args[i] = args[i] == null ? "" : URLDecoder.decode(args[i], "UTF-8");
            try {
                body.run(this, account, args);
            } catch (Fail e) {
                throw new Fail("Subroutine " + sub[0] + " failed: " + e.getMessage());
            }
            for (int i = 0; i < args.length; i++)
                args[i] = URLEncoder.encode(args[i], "UTF-8");
            rows.add(String.join(AM, args));
            break;
        }
        case "MVAPI.AQL":
        case "MVAPI.QUERY.STREAM": // the tool's record listing (FileDescriptor): SORT FILE, f1 = record id
            return aql(need(account), field(f, 1));
        default:
            throw new Fail("Unknown command " + f[0]);
        }
        return rows;
    }

    private static final Pattern TOKEN = Pattern.compile("\"[^\"]*\"|'[^']*'|\\S+");

    /** LIST|SORT file [WITH adi op "v" [AND|OR [WITH] ...]] [BY|BY-DSND|BY-EXP|BY-EXP-DSND adi ...] [adi ...]. */
    private List<String> aql(String account, String text) throws IOException {
        List<String> t = new ArrayList<String>();
        for (Matcher m = TOKEN.matcher(text); m.find();)
            t.add(m.group());
        if (t.size() < 2 || !t.get(0).equalsIgnoreCase("LIST") && !t.get(0).equalsIgnoreCase("SORT"))
            throw new Fail("AQL must start with LIST or SORT and a file name: " + text);
        File data = section(account, t.get(1), false), dict = section(account, t.get(1), true);
        List<List<String[]>> groups = new ArrayList<List<String[]>>(); // OR of ANDs of {adi, op, value}
        List<String[]> sorts = new ArrayList<String[]>(); // {keyword, adi}
        List<String> outputs = new ArrayList<String>();
        boolean or = true;
        for (int i = 2; i < t.size(); i++) {
            String w = t.get(i).toUpperCase();
            if (w.equals("AND") || w.equals("OR")) {
                or = w.equals("OR");
            } else if (w.equals("WITH")) {
                if (or || groups.isEmpty())
                    groups.add(new ArrayList<String[]>());
                groups.get(groups.size() - 1).add(new String[] { field(t, i + 1), field(t, i + 2).toUpperCase(), unquote(field(t, i + 3)) });
                attribute(dict, t.get(i + 1));
                i += 3;
                or = false;
            } else if (w.matches("BY(-EXP)?(-DSND)?")) {
                sorts.add(new String[] { w, field(t, ++i) });
                attribute(dict, t.get(i));
            } else {
                attribute(dict, t.get(i));
                outputs.add(t.get(i));
            }
        }
        List<Object[]> rows = new ArrayList<Object[]>(); // {id, record, value position (0 = whole)}
        for (String id : ids(data)) {
            String record = read(data, id);
            boolean match = groups.isEmpty();
            for (List<String[]> group : groups) {
                boolean all = true;
                for (String[] c : group) {
                    boolean any = false;
                    for (String v : value(dict, id, record, c[0], 0).split(VM, -1))
                        any |= test(compare(v, c[2]), c[1]);
                    all &= any;
                }
                match |= all;
            }
            if (match)
                rows.add(new Object[] { id, record, 0 });
        }
        for (String[] sort : sorts)
            if (sort[0].startsWith("BY-EXP")) { // one row per value of the exploded ADI
                List<Object[]> exploded = new ArrayList<Object[]>();
                for (Object[] r : rows) {
                    int n = (Integer) r[2] > 0 ? 1 : MVString.dcount(value(dict, (String) r[0], (String) r[1], sort[1], 0), VM);
                    for (int p = 1; p <= Math.max(n, 1); p++)
                        exploded.add((Integer) r[2] > 0 ? r : new Object[] { r[0], r[1], p });
                }
                rows = exploded;
            }
        Comparator<Object[]> order = (a, b) -> 0;
        for (String[] sort : sorts) {
            int sign = sort[0].endsWith("DSND") ? -1 : 1;
            order = order.thenComparing((a, b) -> sign * compare(value(dict, (String) a[0], (String) a[1], sort[1], (Integer) a[2]),
                    value(dict, (String) b[0], (String) b[1], sort[1], (Integer) b[2])));
        }
        rows.sort(order);
        List<String> answer = new ArrayList<String>();
        for (Object[] r : rows) {
            StringBuilder row = new StringBuilder((String) r[0]);
            for (String adi : outputs)
                row.append(AM).append(value(dict, (String) r[0], (String) r[1], adi, (Integer) r[2]));
            answer.add(row.toString());
        }
        return answer;
    }

    /** The value of an ADI in a record (attribute 0 = id); with position > 0 a multivalued value gives that value. */
    private String value(File dict, String id, String record, String adi, int position) {
        int a = attribute(dict, adi);
        String v = a == 0 ? id : MVString.extract(record, a);
        return position > 0 && v.contains(VM) ? MVString.extract(v, 1, position) : v;
    }

    /** The attribute number of an ADI of a dictionary. */
    private int attribute(File dict, String adi) {
        String item = read(dict, adi);
        if (item == null)
            throw new Fail("ADI " + adi + " is not in the dictionary " + dict.getParentFile().getName());
        try {
            return Integer.parseInt(MVString.extract(item, 2).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean test(int c, String op) {
        switch (op) {
        case "EQ": case "=": return c == 0;
        case "NE": case "#": case "<>": return c != 0;
        case "LT": case "<": return c < 0;
        case "LE": case "<=": return c <= 0;
        case "GT": case ">": return c > 0;
        case "GE": case ">=": return c >= 0;
        default: throw new Fail("Unknown AQL operator " + op);
        }
    }

    /** Numbers compare as numbers, anything else as text. */
    static int compare(String a, String b) {
        try {
            return new BigDecimal(a.trim()).compareTo(new BigDecimal(b.trim()));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    static BigDecimal number(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            throw new Fail("not a number: \"" + s + "\"");
        }
    }

    private static String unquote(String s) {
        return s.length() > 1 && (s.startsWith("\"") || s.startsWith("'")) ? s.substring(1, s.length() - 1) : s;
    }

    private static <T> T field(List<T> t, int i) {
        if (i >= t.size())
            throw new Fail("Incomplete command: " + t);
        return t.get(i);
    }

    private static String field(String[] f, int i) {
        return field(Arrays.asList(f), i);
    }

    private static String need(String account) {
        if (account == null)
            throw new Fail("No account: LOGTO first");
        return account;
    }

    private File accountDir(String account) {
        File d = new File(dir, account);
        if (account.isEmpty() || !new File(d, "account.properties").isFile())
            throw new Fail("Account " + account + " is not defined");
        return d;
    }

    /** The DICT or data section of "FILE" or "FILE,DATA" in an account. */
    private File section(String account, String spec, boolean dict) {
        String[] p = spec.split(",");
        File file = new File(accountDir(account), p[0].trim());
        File s = new File(file, dict ? "DICT" : (p.length > 1 ? p[1] : p[0]).trim());
        if (!new File(file, "DICT").isDirectory() || !s.isDirectory())
            throw new Fail("File " + spec + " is not in account " + account);
        return s;
    }

    /** A section named "DICT F", "ACC,F,", "ACC,DICT,DATA," or "F" (the last and first in the logged-to account). */
    private File resolve(String account, String name) {
        if (name.startsWith("DICT "))
            return section(need(account), name.substring(5).trim(), true);
        int c = name.indexOf(',');
        if (c < 0)
            return section(need(account), name, false);
        return section(name.substring(0, c), name.substring(c + 1).replaceAll(",+$", ""), false);
    }

    /** Reads a record from a data section of an account, failing when it is missing. */
    String readData(String account, String file, String id) {
        String record = read(section(account, file, false), id);
        if (record == null)
            throw new Fail("record " + id + " is not on file " + file);
        return record;
    }

    /** A record, AM-separated; null when missing. */
    private static String read(File section, String id) {
        try {
            File f = new File(section, URLEncoder.encode(id, "UTF-8"));
            if (!f.isFile())
                return null;
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("\r\n", "\n");
            return (text.endsWith("\n") ? text.substring(0, text.length() - 1) : text).replace("\n", AM);
        } catch (IOException e) {
            throw new Fail(e.toString());
        }
    }

    /** The record ids of a section, sorted. */
    private static List<String> ids(File section) throws IOException {
        List<String> ids = new ArrayList<String>();
        for (String name : list(section))
            ids.add(URLDecoder.decode(name, "UTF-8"));
        Collections.sort(ids);
        return ids;
    }

    private static List<String> list(File d) {
        String[] names = d.list();
        List<String> l = names == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(names));
        Collections.sort(l);
        return l;
    }

    /** The catalogue of an account: {name, catalog file, argument names...} per subroutine. */
    private List<String[]> catalogue(String account) throws IOException {
        List<String[]> subs = new ArrayList<String[]>();
        File f = new File(accountDir(account), "subroutines.txt");
        if (f.isFile())
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
                if (!line.trim().isEmpty() && !line.trim().startsWith("#"))
                    subs.add(line.trim().split("\\s+"));
        return subs;
    }

    private static Properties load(File f) throws IOException {
        Properties p = new Properties();
        if (f.isFile())
            try (InputStream in = new FileInputStream(f)) {
                p.load(in);
            }
        return p;
    }
}
