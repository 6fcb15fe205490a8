/*
 * Fragment that lets the user choose one of four UI layouts with radio buttons and see a drawn
 * preview. onCreateView resets "prefUILayout" to 1, draws the first preview and registers this
 * fragment as click listener for the confirm button and the four radio buttons. Each radio click
 * unchecks the other three by hand, stores its layout number and redraws the preview. The confirm
 * button opens TeldeFenActivity, passing on the host intent's update paths, and finishes the host
 * activity. Preferences are saved after every click.
 */
package com.teldefen;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;


import app.teldefen.ui.Prefs;

/**
 * Fragment that previews the selectable UI layouts.
 */
public class UISelectorFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onCreateView; onClick needs it to show each redrawn preview.
     */
    public ImageView sampleImage;

    public UISelectorFragment() {
    }

    /**
     * Looks the button up in the clicked view's parent, so all four radio buttons must share that
     * parent for the manual unchecking to work.
     */
    public static void uncheckRadio(int radio, View view) {
        View parent = (View) view.getParent();
        RadioButton radioButton = (RadioButton) parent.findViewById(radio);
        radioButton.setChecked(false);
    }


    /**
     * Draws the preview into a bitmap as wide as the display and twice as tall as the playfolder
     * icon. With an icon 96 pixels high, squareHalf is 48, the bitmap is 192 pixels high, the icon
     * sits from y 48 to 144, and the divider lines lie at y 28 and 164.
     */
    public final Bitmap drawUiSample() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Density scales text sizes and arrow dots, while most offsets are raw pixels; for
        // example, 16 * 2.0 gives 32-pixel caption text on a density of 2.0.
        float scale = getResources().getDisplayMetrics().density;

        int width = metrics.widthPixels;

        Bitmap fieldBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.playfolder);

        int squareSize = fieldBitmap.getHeight();
        int squareHalf = squareSize / 2;
        Bitmap fieldBitmapResult = Bitmap.createBitmap(width, squareSize * 2, Bitmap.Config.ARGB_8888);

        // create a canvas where we can draw on
        Canvas canvas = new Canvas(fieldBitmapResult);

        Paint paint = new Paint();
        Paint paintRect = new Paint();

        float textSize = 16.0f * scale;
        paint.setColor(0xFFDDDD44);
        paintRect.setColor(0xFFEEEEEE);

        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);

        Paint paint2 = new Paint();

        paint2.setTypeface(Typeface.DEFAULT_BOLD);
        paint2.setAntiAlias(true);

        // layout 3 shows a filled item background
        if (Prefs.getInt("prefUILayout") == 3) {
            // Only layout 3 gets a filled background: a rectangle inset 28 pixels from each side
            // and 20 pixels inside the icon's vertical span.
            canvas.drawRect(28,   squareHalf + 20, width - 28, (squareHalf + squareSize) - 20, paintRect);
        }
        canvas.drawBitmap(fieldBitmap, 18, squareHalf, null);

        paint2.setColor(0xFFAAAAAA);
        paint2.setTextSize(20.0f * scale);
        // The two sample text lines start 32 pixels to the right of the icon's width and sit just
        // above and below the icon's vertical centre.
        canvas.drawText(getResources().getString(R.string.splash_songartist), 32 + squareSize, squareHalf * 2 - 9, paint2);
        canvas.drawText(getResources().getString(R.string.splash_songtitle), 32 + squareSize, squareHalf * 2 + 15.0f * scale + 9, paint2);

        canvas.drawLine(8, squareHalf - 20, width - 8, squareHalf - 20, paint2);
        canvas.drawLine(width - 8, squareSize + squareHalf + 20, 8, squareSize + squareHalf + 20, paint2);

        paint.setStrokeWidth(2.0f * scale);
        // The first arrow runs vertically at twice the icon size plus 54 and ends in a dot near
        // the icon's centre line; the second runs at half the icon size plus 14.
        float l1x = (squareSize * 2) + 54;
        float l1y_Start = squareHalf - 36;
        float l1y_Stop = squareHalf * 2 + 18;

        // Draw arrows
        canvas.drawLine(l1x, l1y_Start, l1x, l1y_Stop, paint);
        canvas.drawCircle(l1x, l1y_Stop, 5 * scale, paint);

        float l1x2 = squareHalf + 14;
        float l2y_Start = 18 * scale / 2.0f + squareHalf * 2;
        canvas.drawLine(l1x2, l2y_Start, l1x2, squareHalf + squareSize, paint);
        canvas.drawCircle(l1x2, l2y_Start, 5 * scale, paint);

        // Captions are placed relative to the icon: two below it, one lower by 18 * scale, and one
        // fixed at y 54 above.
        canvas.drawText(getResources().getString(R.string.splash_touchtoplay), squareHalf, (squareHalf + squareSize) + textSize * 1.0f, paint);
        canvas.drawText(getResources().getString(R.string.splash_touchtogoinsidefolder), squareSize, 54, paint);
        canvas.drawText(getResources().getString(R.string.splash_longtouchtorestart), squareHalf, (squareHalf + squareSize) + 18 * scale + textSize * 1.0f, paint);

        return fieldBitmapResult;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.uiselectedbutton:
                Intent it = new Intent(v.getContext(), TeldeFenActivity.class);
                Intent i = getActivity().getIntent();
                // Each extra is null when the host intent lacks it.
                it.putExtra("updatePath", i.getStringExtra("updatePath"));
                it.putExtra("updateFullPath", i.getStringExtra("updateFullPath"));

                startActivityForResult(it, 0);
                getActivity().finish();
                break;


            case R.id.radioButton:
                uncheckRadio(R.id.radioButton2, v);
                uncheckRadio(R.id.radioButton3, v);
                uncheckRadio(R.id.radioButton4, v);
                // Each radio case follows the same order: uncheck the other three, store the
                // layout number, then redraw, since drawUiSample reads the stored value.
                Prefs.setInt("prefUILayout", 1);
                sampleImage.setImageBitmap(drawUiSample());
                break;

            case R.id.radioButton2:
                uncheckRadio(R.id.radioButton, v);
                uncheckRadio(R.id.radioButton3, v);
                uncheckRadio(R.id.radioButton4, v);
                Prefs.setInt("prefUILayout", 2);
                sampleImage.setImageBitmap(drawUiSample());
                break;

            case R.id.radioButton3:
                uncheckRadio(R.id.radioButton, v);
                uncheckRadio(R.id.radioButton2, v);
                uncheckRadio(R.id.radioButton4, v);
                Prefs.setInt("prefUILayout", 3);
                sampleImage.setImageBitmap(drawUiSample());
                break;

            case R.id.radioButton4:
                uncheckRadio(R.id.radioButton, v);
                uncheckRadio(R.id.radioButton2, v);
                uncheckRadio(R.id.radioButton3, v);
                Prefs.setInt("prefUILayout", 4);
                sampleImage.setImageBitmap(drawUiSample());
                break;
        }

        // Runs after every click, including the confirm button, once the switch has run.
        FPService.savePreferences(v.getContext());
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_uiselector, container, false);

        Button uiSelectButton = root.findViewById(R.id.uiselectedbutton);
        uiSelectButton.setOnClickListener(this);

        // Set before the first preview is drawn, so every new view starts with layout 1 shown.
        Prefs.setInt("prefUILayout", 1);

        sampleImage = (ImageView) root.findViewById(R.id.imageUISample);

        sampleImage.setImageBitmap(drawUiSample());

        RadioButton radio1 = (RadioButton) root.findViewById(R.id.radioButton);
        radio1.setOnClickListener(this);
        RadioButton radio2 = (RadioButton) root.findViewById(R.id.radioButton2);
        radio2.setOnClickListener(this);
        RadioButton radio3 = (RadioButton) root.findViewById(R.id.radioButton3);
        radio3.setOnClickListener(this);
        RadioButton radio4 = (RadioButton) root.findViewById(R.id.radioButton4);
        radio4.setOnClickListener(this);


        return root;
    }
}
