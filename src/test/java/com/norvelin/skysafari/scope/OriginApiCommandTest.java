/*
 * Checks OriginApi.Command's mapping between a module and command name pair and a numeric code, in
 * both directions. Reflection walks every public static int constant, so a constant added without
 * its table entry fails the test.
 */
package com.norvelin.skysafari.scope;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Origin device's messages are routed by the command table: name pair <-> numeric code. */
@RunWith(RobolectricTestRunner.class)
public class OriginApiCommandTest {

    @Test
    public void everyCommandCodeRoundTripsThroughItsModuleAndName() throws Exception {
        int checked = 0;
        for (Field f : OriginApi.Command.class.getFields()) {
            // getFields lists only public fields. Non-int and instance fields are skipped, and so
            // are negative values.
            if (f.getType() != int.class || !Modifier.isStatic(f.getModifiers())) continue;
            int code = f.getInt(null);
            if (code < 0) continue;
            String[] names = OriginApi.Command.toStringVal(code);
            // The field name must be the module and the name joined by an underscore, as in
            // Mount_GotoRaDec.
            assertEquals(f.getName(), names[0] + "_" + names[1]);
            assertEquals(f.getName(), code, OriginApi.Command.fromStringVal(names[0], names[1]));
            checked++;
        }
        // Pins the number of codes checked, so adding or removing a command means updating this
        // count.
        assertEquals(181, checked);
    }

    @Test
    public void oneNameMapsToDifferentCodesPerModuleAndUnknownsGiveMinusOne() {
        assertEquals(OriginApi.Command.Mount_GotoRaDec, OriginApi.Command.fromStringVal("Mount", "GotoRaDec"));
        assertEquals(14005, OriginApi.Command.fromStringVal("Mount", "GetStatus"));
        assertEquals(8006, OriginApi.Command.fromStringVal("Focuser", "GetStatus"));
        // Module matching is case-sensitive, a null module gives -1, and a code missing from the
        // table is named UNKNOWN.
        assertEquals(-1, OriginApi.Command.fromStringVal("mount", "GetStatus"));
        assertEquals(-1, OriginApi.Command.fromStringVal(null, "GetStatus"));
        assertEquals("UNKNOWN", OriginApi.Command.toCommandName(1005));
    }
}
