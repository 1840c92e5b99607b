/*
 * Shows one tracking screen that has a back icon and a Next button. The back icon closes the
 * screen. Each Next tap moves the background through three tracking pictures in a loop. The stage
 * field is the only state the click handler keeps between taps.
 */
package com.nortedor.npca.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nortedor.npca.R;

public class StudentTrackingActivity extends AppCompatActivity {

    private RelativeLayout backgroundLayout;
    private ImageView backButton;
    private Button nextButton;

    /**
     * Names the picture the next tap shows. It starts at 1 and always stays within 1 to 3, because
     * every branch assigns the next value.
     */
    int stage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_tracking);

        backgroundLayout = (RelativeLayout) findViewById(R.id.rlLayout);
        nextButton = (Button) findViewById(R.id.btnNext);
        backButton = (ImageView) findViewById(R.id.ivBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From a fresh start the taps show track2, track3, track1, then track2 again,
                // while stage goes 1, 2, 3, 1.
                if (stage == 1) {
                    backgroundLayout.setBackgroundResource(R.drawable.track2);
                    stage = 2;
                }else if (stage == 2) {
                    backgroundLayout.setBackgroundResource(R.drawable.track3);
                    stage = 3;
                }else if (stage == 3) {
                    // Returning to 1 restarts the loop. The stage is not read again until the next
                    // tap, so the order of these two lines does not matter.
                    stage = 1;
                    backgroundLayout.setBackgroundResource(R.drawable.track1);
                }
            }
        });
    }
}
