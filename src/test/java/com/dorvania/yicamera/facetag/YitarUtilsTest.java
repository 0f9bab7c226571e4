/*
 * Packs a folder into an archive with YitarUtils.packTar. It then calls extractPackage three times
 * into one target folder: twice on a file that is not an archive, then once on the packed file.
 * The last call must succeed and write the original bytes.
 */
package com.dorvania.yicamera.facetag;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class YitarUtilsTest {
    /**
     * A fresh folder for each test, removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A package that failed to unpack is unpacked again, not taken as there. */
    @Test
    public void aFailedExtractionIsNotTakenAsDoneByTheNextOne() throws Exception {
        File faces = folder.newFolder("faces");
        byte[] model = "face model".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(faces, "model.bin").toPath(), model);
        File good = new File(folder.getRoot(), "faces.yitar");
        YitarUtils.packTar(faces.getPath(), good.getPath());
        File broken = folder.newFile("broken.yitar");
        Files.write(broken.toPath(), "not an archive".getBytes(StandardCharsets.UTF_8));
        String target = new File(folder.getRoot(), "unpacked").getPath();

        // The broken file fails whichever third argument is passed.
        assertFalse(YitarUtils.extractPackage(broken.getPath(), target, true));
        assertFalse(YitarUtils.extractPackage(broken.getPath(), target, false));
        // The same target is used after two failures, so success here shows that no earlier
        // attempt left it counted as already extracted.
        assertTrue(YitarUtils.extractPackage(good.getPath(), target, false));
        assertArrayEquals(model, Files.readAllBytes(new File(target, "model.bin").toPath()));
    }
}
