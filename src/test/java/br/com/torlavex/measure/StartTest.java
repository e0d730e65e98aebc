/*
 * Follows a first launch from the splash to the terms screen (Termos) and on to the subject list
 * (ListaAssunto). The device row records the screen size and whether the terms were accepted.
 * Building the list leaves a model and a current logo in the database. A second start after the
 * splash skips the terms once tipolc is 1.
 */
package br.com.torlavex.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartMeasuresTheScreenAndGoesThroughTheTerms() {
        // On the first start the splash leads to Termos and stores a device row with positive
        // height and width and tipolc 0.
        Intent next = Fixtures.startAfterSplash();
        assertEquals(Termos.class.getName(), next.getComponent().getClassName());
        assertEquals(1, Fixtures.count("select count(*) from device where _id=1 and altura>0 and largura>0 and tipolc=0"));

        Termos termos = Robolectric.buildActivity(Termos.class, next).setup().get();
        Button enter = termos.findViewById(R.id.btnentrar);
        CheckBox box = termos.findViewById(R.id.checkBox);
        // Enter is enabled only while the box is ticked, and unticking disables it again.
        assertFalse(enter.isEnabled());
        box.performClick();
        assertTrue(enter.isEnabled());
        box.performClick();
        assertFalse(enter.isEnabled());
        box.performClick();
        enter.performClick();
        // Accepting sets tipolc to 1 and opens the subject list.
        assertEquals(1, Fixtures.count("select tipolc from device where _id=1"));
        next = shadowOf(termos).getNextStartedActivity();
        assertEquals(ListaAssunto.class.getName(), next.getComponent().getClassName());

        Robolectric.buildActivity(ListaAssunto.class, next).setup();
        // After the list is built, modelos holds row 1 with tipo 2 and an image, and logotipos
        // holds a current row 1.
        assertEquals(1, Fixtures.count("select count(*) from modelos where _id=1 and tipo=2 and image is not null"));
        assertEquals(1, Fixtures.count("select count(*) from logotipos where _id=1 and vigente='S'"));

        // With the terms accepted, the next start after the splash goes straight to the list.
        assertEquals(ListaAssunto.class.getName(), Fixtures.startAfterSplash().getComponent().getClassName());
    }
}
