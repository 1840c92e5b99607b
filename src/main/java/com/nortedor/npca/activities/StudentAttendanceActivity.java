/*
 * Shows one attendance screen that has a back icon and a Next button. The back icon closes the
 * screen. Each Next tap swaps the background picture in a fixed cycle of three. The stage field is
 * the only state the handler reads and writes.
 */
package com.nortedor.npca.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nortedor.npca.R;

public class StudentAttendanceActivity extends AppCompatActivity {

    private RelativeLayout backgroundLayout;
    private ImageView backButton;
    private Button nextButton;

    /**
     * Holds which picture the next tap shows. It starts at 1 and stays in the range 1 to 3,
     * because each branch sets the value the following tap expects.
     */
    int stage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_tracking);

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
                // From a fresh start the taps show subject, month, all, then subject again, while
                // stage goes 1, 2, 3, 1.
                if (stage == 1) {
                    backgroundLayout.setBackgroundResource(R.drawable.subject_attendance);
                    stage = 2;
                }else if (stage == 2) {
                    backgroundLayout.setBackgroundResource(R.drawable.month_attendance);
                    stage = 3;
                }else if (stage == 3) {
                    // Setting stage back to 1 closes the cycle. Stage is only read on the next
                    // tap, so this can come before or after the background change.
                    stage = 1;
                    backgroundLayout.setBackgroundResource(R.drawable.all_attendance);
                }
            }
        });
    }
}
