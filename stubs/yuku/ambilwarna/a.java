/*
 * Stand-in for the AmbilWarna colour picker dialog, which can't be had here under this name: a
 * small picker that offers a palette, marks the current colour, and hands the chosen one to the
 * listener.
 */
package yuku.ambilwarna;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class a {
    private static final String[] NAMES = { "White", "Black", "Red", "Orange", "Yellow", "Green", "Blue", "Violet", "Brown" };
    private static final int[] COLORS = { 0xFFFFFFFF, 0xFF000000, 0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF43A047, 0xFF1E88E5, 0xFF8E24AA, 0xFF8D3A1A };

    private final AlertDialog dialog;

    public a(Context context, int color, final a_2 listener) {
        int checked = -1;
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == color) {
                checked = i;
            }
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle("Text colour")
                .setSingleChoiceItems(NAMES, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.a(COLORS[which]);
                        d.dismiss();
                    }
                })
                .create();
    }

    /** Shows the picker. */
    public void c() {
        dialog.show();
    }

    /** Told the colour that was chosen. */
    public interface a_2 {
        void a(int color);
    }
}
