/*
 * Runs the app from the launcher for a set time with a GPS fix and saves a PNG of each screen
 * along the way and at the end. If a mail is given, it also fills in the code screen once. run()
 * owns the loop: Device advances the app with step(), typed remembers which code-screen instances
 * were already filled, and shot numbers the files in the order they are written. save renders any
 * view to a bitmap, owner walks a dialog's context chain to its screen, and name gives each file
 * its screen's class name.
 */
package com.syrelio.localize.pro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.syrelio.localize.pro.activity.InicioActivity;
import com.syrelio.localize.pro.activity.IntroducirCodigo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start's example, not a test: launches InicioActivity as the launcher would, with a GPS fix
 * at gps.lat/gps.lng, does the system's part (Device) for run.seconds, and saves each screen the
 * app shows as a PNG under target/screens, and the last dialog while its screen is open. The
 * optional mail and code are what the person types on the code screen.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        // The path is relative to the working directory, and the result of mkdirs is ignored, so a
        // folder that already exists is fine.
        File screens = new File("target/screens");
        screens.mkdirs();
        Device device = new Device();
        // When the gps.lat and gps.lng properties are not set, the fix uses the defaults given
        // here.
        device.fix(Double.parseDouble(System.getProperty("gps.lat", "40.4169")),
                Double.parseDouble(System.getProperty("gps.lng", "-3.7035")));
        device.launch(InicioActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        String mail = System.getProperty("mail", "");
        String code = System.getProperty("code", "");
        Set<Object> typed = new HashSet<>();
        // The deadline is in wall-clock milliseconds; with the default of 20 run.seconds it lies
        // 20 000 ms ahead.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("run.seconds", 20);
        int shot = 0;
        while (System.currentTimeMillis() < end) {
            device.step();
            IntroducirCodigo form = device.last(IntroducirCodigo.class);
            // typed.add returns false for a form already seen, so each code-screen instance is
            // captured and filled only once. An empty mail skips the form entirely and leaves it
            // untouched.
            if (form != null && !mail.isEmpty() && typed.add(form)) {
                // shot++ post-increments, so the first file is 00-IntroducirCodigo.png; %02d pads
                // to two digits, so the names sort in write order up to 99. The capture comes
                // before typing, so the image shows the form as it opened.
                save(form.getWindow().getDecorView(), new File(screens, String.format("%02d-%s.png", shot++, name(form))));
                ((EditText) form.findViewById(R.id.EditText01)).setText(mail);
                ((EditText) form.findViewById(R.id.TextViewCodigo04)).setText(code);
                form.findViewById(R.id.button1).performClick();
            }
            // The sleep lets wall-clock time pass so the deadline is reached even when a step has
            // little to do.
            Thread.sleep(100);
        }
        // Only screens not finishing at the deadline are saved, in the order the device holds
        // them.
        for (Activity activity : device.activities) {
            if (!activity.isFinishing()) {
                save(activity.getWindow().getDecorView(), new File(screens, String.format("%02d-%s.png", shot++, name(activity))));
            }
        }
        // Only the latest dialog is considered, and it is skipped if it is hidden or the screen it
        // belongs to is finishing; its file takes the next shot number without incrementing it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && !owner(dialog).isFinishing()) {
            save(dialog.getWindow().getDecorView(), new File(screens, String.format("%02d-dialog.png", shot)));
        }
        System.out.println("screens saved in " + screens.getAbsolutePath());
    }

    /** The screen a dialog was built on. */
    private static Activity owner(Dialog dialog) {
        Context context = dialog.getContext();
        // Each pass unwraps one ContextWrapper layer until an Activity is reached, so the dialog's
        // context must lead to an activity through wrappers.
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    private static String name(Activity activity) {
        return activity.getClass().getSimpleName();
    }

    private static void save(View view, File file) throws IOException {
        // A view that was never laid out reports 0, so 480 by 800 is used to keep createBitmap's
        // size positive.
        int width = view.getWidth() > 0 ? view.getWidth() : 480;
        int height = view.getHeight() > 0 ? view.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
