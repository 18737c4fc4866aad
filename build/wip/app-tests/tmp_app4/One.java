package tmp_app4;
import java.util.*;
import org.junit.runner.*;
import org.junit.runner.manipulation.Filter;
public class One {
    public static void main(String[] a) throws Exception {
        List<String> names = Arrays.asList(a[1].split(","));
        Request q = Request.aClass(Class.forName(a[0])).filterWith(new Filter() {
            public boolean shouldRun(Description d) { return d.getMethodName() == null || names.contains(d.getMethodName()); }
            public String describe() { return "names"; }
        }).sortWith(Comparator.comparingInt(d -> names.indexOf(d.getMethodName())));
        Result r = new JUnitCore().run(q);
        r.getFailures().forEach(f -> System.out.println("FAIL " + f + "\n" + f.getTrace()));
        System.out.println("RESULT " + r.wasSuccessful() + " run " + r.getRunCount());
        System.exit(0);
    }
}
