/*
 * Shows a date picker set to the passed date and, on OK, returns the picked date alongside the
 * values it was started with.
 */
package gmin.app.reservations.ds.free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import app.calc.AppInfo;

/**
 * Picks a date. Started with y, m (0-based), d and svi; OK returns the picked y, m, d, the given
 * ones as fy, fm, fd, and svi as given.
 */
public class DatePickerAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInfo.applyTheme(this);
        setContentView(R.layout.activity_date_picker);
        final Intent in = getIntent();
        final DatePicker picker = findViewById(R.id.date_picker);
        // Missing extras start the picker at 1 January 2000 (month 0). On recreation the picker
        // keeps its restored date.
        if (savedInstanceState == null)
            picker.updateDate(in.getIntExtra("y", 2000), in.getIntExtra("m", 0), in.getIntExtra("d", 1));

        findViewById(R.id.date_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent out = new Intent();
                out.putExtra("y", picker.getYear());
                // The month stays 0-based, as DatePicker gives it.
                out.putExtra("m", picker.getMonth());
                out.putExtra("d", picker.getDayOfMonth());
                // Each of these is echoed as -1 when the caller gave no value.
                out.putExtra("fy", in.getIntExtra("y", -1));
                out.putExtra("fm", in.getIntExtra("m", -1));
                out.putExtra("fd", in.getIntExtra("d", -1));
                out.putExtra("svi", in.getIntExtra("svi", -1));
                setResult(RESULT_OK, out);
                finish();
            }
        });
        findViewById(R.id.date_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel sets no result, so the caller gets RESULT_CANCELED.
                finish();
            }
        });
    }
}
