/*
 * Inflates the download-status layout in onCreate and keeps its views in public fields for
 * subclasses to fill in, and sends each click on the action button to the subclass's
 * cancelQueue(). Subclasses must call super.onCreate before they touch any field, because every
 * field is null until then.
 */
package activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.protectsoftware.player.R;

/**
 * Download-status screen: binds the shared layout's views; the action button cancels the queue.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public TextView titleView;
    public TextView statusView;
    public TextView detailView;
    public TextView progressTextView;
    public ProgressBar progressBar;
    public Button toggleButton;
    public Button actionButton;

    public abstract void cancelQueue();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView has to come first, since each findViewById below searches this layout and
        // finds nothing before it is set.
        setContentView(R.layout.activity_download_status);
        titleView = findViewById(R.id.titleView);
        statusView = findViewById(R.id.statusView);
        detailView = findViewById(R.id.detailView);
        progressTextView = findViewById(R.id.progressTextView);
        progressBar = findViewById(R.id.progressBar);
        toggleButton = findViewById(R.id.toggleButton);
        actionButton = findViewById(R.id.actionButton);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelQueue();
            }
        });
    }
}
