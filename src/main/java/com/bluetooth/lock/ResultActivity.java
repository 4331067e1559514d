/*
 * Shows a decoded barcode passed in the intent extras. "width" and "height" size the image,
 * "result" fills the text, and the "barcode_bitmap" bytes are decoded into the image. Without
 * extras the layout is left as inflated.
 */
package com.bluetooth.lock;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ResultActivity extends Activity {
    private ImageView imageView;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        Bundle bundle = this.getIntent().getExtras();
        imageView = findViewById(R.id.barcode_image);
        textView = findViewById(R.id.barcode_text);
        if(bundle!=null){
            int width = bundle.getInt("width");
            int height = bundle.getInt("height");
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    width, height);
            // Margins are given in dp and converted to pixels: 30 dp on top and 20 dp on each
            // side, which become 60 and 40 pixels at density 2.0.
            layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                    getResources().getDisplayMetrics());
            layoutParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                    getResources().getDisplayMetrics());
            layoutParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                    getResources().getDisplayMetrics());
            imageView.setLayoutParams(layoutParams);
            String result_text = bundle.getString("result");
            textView.setText(result_text);
            Bitmap bitmap = null;
            byte[] bytes = bundle.getByteArray("barcode_bitmap");
            if (bytes != null) {
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, null);
                // Re-encoded as a mutable RGB_565 copy of the decoded bitmap. When no bytes were
                // passed, bitmap stays null and the image is cleared.
                bitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
            }
            imageView.setImageBitmap(bitmap);
        }

    }

}
