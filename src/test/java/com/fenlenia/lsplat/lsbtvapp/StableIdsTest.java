/*
 * Checks the ids pinned in the stable-ids file against the resources the app actually has, in two
 * tests. The first test reads the file named by the android.stable.ids system property, line by
 * line. It checks that each resource type keeps a single type id and that no two types share one.
 * It then checks that each pinned resource that still exists resolves to its pinned id. The second
 * test runs the same type-id check over the generated R classes, and also checks that each id maps
 * back to its own type and name.
 */
package com.fenlenia.lsplat.lsbtvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * src/main/stable-ids.txt keeps the ids of the first commit's R files. aapt2 corrupts the table without an
 * error when two types share a type id, and ignores lines for resources that do not exist: check both.
 */
@RunWith(RobolectricTestRunner.class)
public class StableIdsTest {
    /**
     * Groups: 1 is the resource type, 2 is the entry name, and 3 is the id as exactly eight
     * lowercase hex digits. Any other line shape fails the assertion in the loop.
     */
    private static final Pattern LINE =
            Pattern.compile("com\\.fenlenia\\.lsplat\\.lsbtvapp:(\\w+)/(\\w+) = 0x([0-9a-f]{8})");

    @Test
    public void everyPinnedResourceThatExistsHasItsId() throws Exception {
        // The property must be set by the test run; without it, Paths.get receives null and the
        // test fails before any check.
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("android.stable.ids")),
                StandardCharsets.UTF_8);
        Resources res = RuntimeEnvironment.getApplication().getResources();
        Map<String, Integer> typeIds = new HashMap<>();
        Map<Integer, String> typeOfId = new HashMap<>();
        int present = 0;
        for (String line : lines) {
            Matcher m = LINE.matcher(line);
            assertTrue(line, m.matches());
            String type = m.group(1);
            // The value is parsed as a long and then cast, so every eight-digit hex value is
            // accepted, including those above Integer.MAX_VALUE.
            int id = (int) Long.parseLong(m.group(3), 16);
            // The type id is the second byte from the top; for example, 0x7f0a0001 >> 16 is
            // 0x7f0a, and masking with 0xff gives 0x0a.
            int typeId = (id >> 16) & 0xff;
            // The two maps check the link both ways: a type seen with two ids fails here, and an
            // id claimed by two types fails two lines below.
            Integer known = typeIds.put(type, typeId);
            assertTrue("one type id for " + type, known == null || known == typeId);
            String other = typeOfId.put(typeId, type);
            assertTrue("one type for 0x" + Integer.toHexString(typeId), other == null || other.equals(type));
            // getIdentifier returns 0 for a name the app no longer has; such lines are skipped,
            // because aapt2 ignores them too.
            int actual = res.getIdentifier(m.group(2), type, "com.fenlenia.lsplat.lsbtvapp");
            if (actual != 0) {
                assertEquals(line, id, actual);
                present++;
            }
        }
        // Compares the generated constant itself with a fixed id, and not only what the resource
        // table reports at run time.
        assertEquals(0x7f13000c, R.style.AppTheme);
        // Fails if no pinned line matches any existing resource, so an empty or unrelated file
        // cannot pass.
        assertTrue(present > 0);
    }

    @Test
    public void everyTypeOfTheGeneratedRHasItsOwnTypeId() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        Map<Integer, String> typeOfId = new HashMap<>();
        int found = 0;
        int missing = 0;
        // Each nested class of R holds one resource type, and its simple name is the type name.
        for (Class<?> type : R.class.getClasses()) {
            String name = type.getSimpleName();
            // The styleable fields are attribute arrays and indices, not resource ids, so they
            // would break the type-id map.
            if (name.equals("styleable")) {
                continue;
            }
            for (Field f : type.getFields()) {
                if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) {
                    continue;
                }
                int id = f.getInt(null);
                // A type whose fields spread over two type ids fails only when a different type
                // already holds one of those ids.
                String other = typeOfId.put((id >> 16) & 0xff, name);
                assertTrue(name + " and " + other + " share a type id", other == null || other.equals(name));
                String entry;
                try {
                    // Resource names may contain dots, for example in style names, but their R
                    // fields use underscores, so the name is rewritten before comparing.
                    entry = res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id).replace('.', '_');
                } catch (Resources.NotFoundException e) {
                    missing++; // only in other configurations (layout-land ...)
                    continue;
                }
                assertEquals(name + "/" + f.getName(), entry);
                found++;
            }
        }
        // Some fields may exist only in other configurations, but they must stay rare: with 5
        // missing, more than 100 must be found.
        assertTrue(found + " found, " + missing + " not", found > 20 * missing);
    }
}
