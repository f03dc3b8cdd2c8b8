/*
 * Runs Jetifier once over a single archive, building a processor from the default configuration
 * and writing the transformed result to the given output file.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.Collections;

/** java -cp <jetifier-processor classpath> Jetify.java in.aar out.aar : rewrites android.support -> androidx */
public class Jetify {
  public static void main(String[] a) {
    Processor p = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
        false, false, true, false, false, null);
    // a[0] is the input and a[1] is the output, so fewer than two arguments throw
    // ArrayIndexOutOfBoundsException.
    p.transform2(Collections.singleton(new FileMapping(new File(a[0]), new File(a[1]))), false, false);
  }
}
