/*
 * Drives the code-entry screen and checks what follows each attempt. codeScreen launches
 * IntroducirCodigo with a country, a city and the shared test coordinates as extras. type fills
 * the mail and code fields and clicks the button. Each test then checks one outcome: the map
 * opening with a stored profile, an error dialog for a wrong or expired code, or the code field's
 * masking.
 */
package com.syrelio.localize.pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;

import com.syrelio.localize.pro.AppTest;
import com.syrelio.localize.pro.R;
import com.syrelio.localize.pro.data.UserProfile;

import org.junit.Test;

public class SignInTest extends AppTest {

    private IntroducirCodigo codeScreen() {
        Intent intent = new Intent().putExtra("com.syrelio.localize.pro.PAIS", "Spain")
                .putExtra("com.syrelio.localize.pro.CIUDAD", "Madrid")
                .putExtra("com.syrelio.localize.pro.LNG", LNG).putExtra("com.syrelio.localize.pro.LAT", LAT);
        return device.launch(IntroducirCodigo.class, intent);
    }

    private void type(IntroducirCodigo screen, String mail, String code) {
        ((EditText) screen.findViewById(R.id.EditText01)).setText(mail);
        ((EditText) screen.findViewById(R.id.TextViewCodigo04)).setText(code);
        screen.findViewById(R.id.button1).performClick();
    }

    @Test
    public void seededDriverIsStoredAndOpensMap() {
        IntroducirCodigo screen = codeScreen();
        type(screen, ANA, ANA_CODE);
        // Sign-in finishes later than the click, so the test waits for the map activity to exist
        // before it checks that the code screen is finishing and reads the stored profile.
        device.await("map", () -> device.last(TaxiActivity.class) != null);
        assertTrue(screen.isFinishing());
        UserProfile profile = stored();
        assertEquals(Integer.valueOf(42), profile.getId());
        assertEquals(ANA, profile.getName());
        // The stored profile's fields do not match their getter names: name holds the login mail,
        // lastName2 the code and city the MQTT id. For driver 42, city is "mqtt-42", the same
        // mapping CredentialsLoaderTest shows.
        assertEquals(ANA_CODE, profile.getLastName2());
        assertEquals("Ana Garcia Lopez", profile.getDisplayName());
        assertEquals("mqtt-42", profile.getCity());
    }

    @Test
    public void wrongCodeShowsInvalidCodeDialog() {
        type(codeScreen(), ANA, "9999");
        // A refused code must leave no stored profile and open no map. The dialog's message must
        // be the codigoNoValido string.
        AlertDialog dialog = alert();
        assertEquals(device.app.getString(R.string.codigoNoValido), shadowOf(dialog).getMessage().toString());
        assertNull(stored());
        assertNull(device.last(TaxiActivity.class));
    }

    @Test
    public void expiredCodeLinksToTheWeb() {
        type(codeScreen(), "old@taxi.example", "1111");
        // For an expired code the dialog carries a custom view rather than a plain message, and
        // that view's text must start with codigoCaducado.
        assertTrue(text(shadowOf(alert()).getView()).startsWith(device.app.getString(R.string.codigoCaducado)));
    }

    @Test
    public void showCodeBoxTogglesMasking() {
        IntroducirCodigo screen = codeScreen();
        CheckBox box = screen.findViewById(R.id.cbShowPwd);
        box.setChecked(true);
        // The checkbox listener must react to setChecked, not only to clicks. Checking the box
        // shows the code in clear with HideReturnsTransformationMethod, and unchecking it masks
        // the code again with PasswordTransformationMethod.
        assertTrue(screen.codeField.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        box.setChecked(false);
        assertTrue(screen.codeField.getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
