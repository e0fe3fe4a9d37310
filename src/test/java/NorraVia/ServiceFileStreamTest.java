/*
 * Checks that a local ServiceFileStream holds its bytes until close and appends to an existing
 * file, and that a relative path given with a ScriptContext is written under the context's
 * directory, with its "out" folder created.
 */
package NorraVia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServiceFileStreamTest {

    @Test
    void localAndRemoteWritesOnClose(@TempDir Path dir) throws Exception {
        File local = dir.resolve("local.txt").toFile();
        for (String s : new String[] {"ab", "cd"}) {
            ServiceFileStream out = new ServiceFileStream(local.getPath(), 0, "", null, true);
            out.write(s.getBytes());
            // The file is still empty (0) after the first write and still 2 bytes after the
            // second, so bytes land only on close, and reopening appends rather than truncates.
            assertEquals(s.equals("ab") ? 0 : 2, local.length());
            out.close();
        }
        assertEquals("abcd", Files.readString(local.toPath()));

        ServiceFileStream remote = new ServiceFileStream("out/r.txt", new ScriptContext(dir.toFile()));
        remote.write('x');
        remote.write("yz".getBytes());
        remote.close();
        assertEquals("xyz", Files.readString(dir.resolve("out/r.txt")));
    }
}
