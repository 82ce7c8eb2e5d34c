/*
 * Lets the user report a feed item, a baul or a phrase, that arrives in the launching intent. The
 * item is shown in a FeedView, report reasons are offered in a spinner and a comment is typed in.
 * Tapping report checks the comment, then reportBaul sends four values to the web service: the
 * Facebook profile id, the item id, the chosen reason text and the comment. A valid JSON reply
 * closes the screen. A Flurry timed event covers each period between resume and pause.
 */
package com.syderel.sepya;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.syderel.logic.Feed;
import com.syderel.network.WSSepya;
import com.syderel.network.WebObject;
import com.syderel.network.WebResponsable;
import com.syderel.utils.AndroUI;
import com.syderel.views.FeedView;
import com.facebook.Profile;
import com.flurry.android.FlurryAgent;

public class ReportBaulActivity extends SepyaActivity {

    private Spinner selectorType;
    private EditText editComment;
    private Feed baul;
    private FeedView baulView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_problem);
        setTitle(getResources().getString(R.string.report_baul));
        selectorType = (Spinner)findViewById(R.id.typeContentToReport);
        editComment = (EditText)findViewById(R.id.editCommentReport);
        baulView = (FeedView)findViewById(R.id.baulToReport);

        // Reasons come from the types_report string array. reportBaul sends the selected entry's
        // text as the motive, not its index.
        ArrayAdapter<CharSequence> adapterTypes = ArrayAdapter.createFromResource(this,R.array.types_report, R.layout.spinner_item);
        selectorType.setAdapter(adapterTypes);

        // Expects a Serializable Feed under the clip_report key. getExtras() is dereferenced
        // directly, so the intent must carry extras.
        baul  = (Feed)getIntent().getExtras().getSerializable("clip_report");
        if(baul != null){
            Log.d("Received baul",""+baul.isPhrase());
            baulView.setFeed(baul);
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            // Up navigation only closes the screen. It then falls into default, which just breaks,
            // and every item is reported as handled.
            case android.R.id.home:
                finish();
            default:break;
        }

        return true;
    }

    public void onReport(View button){
        // Whitespace-only text counts as empty, but reportBaul sends the comment untrimmed.
        if(editComment.getText().toString().trim().length() > 0){
            reportBaul();
        }
        else {
            AndroUI.getInstance().showAlertMessage(this,"Vacío","Por favor ingrese el comentario del reporte");
        }
    }
    public void onCancel(View button){
        finish();
    }

    private void reportBaul(){
        String motive = selectorType.getSelectedItem().toString();
        String comment = editComment.getText().toString();

        WSSepya.getInstance().reportInapropiated(Profile.getCurrentProfile().getId(), baul.getId(), motive, comment, new WebResponsable() {
            @Override
            public void onPreExecute() {
                AndroUI.getInstance().startProgressDialog(ReportBaulActivity.this);
            }

            @Override
            public void onSuccess(WebObject response) {
                // A valid JSON reply counts as success. The toast wording depends on isPhrase.
                if(response.isValidJSON()){
                    ReportBaulActivity.this.finish();
                    if(baul.isPhrase())
                        Toast.makeText(ReportBaulActivity.this, "Frase reportada exitosamente", Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(ReportBaulActivity.this, "Baúl reportado exitosamente", Toast.LENGTH_LONG).show();
                }
                else {
                    // Any other reply is shown as the item having been reported already, worded
                    // for a phrase or a baul.
                    if(baul.isPhrase())
                        AndroUI.getInstance().showAlertMessage(ReportBaulActivity.this, "Reportar", "Ya se hizo un reporte a ésta frase");
                    else
                        AndroUI.getInstance().showAlertMessage(ReportBaulActivity.this, "Reportar", "Ya se hizo un reporte a éste baúl");
                }
            }

            @Override
            public void onFailure(WebObject response) {
                AndroUI.getInstance().showAlertMessage(ReportBaulActivity.this,"Error","Error al repotar el baúl");
            }

            @Override
            public void onFinish(WebObject response) {
                // Closes the progress dialog opened in onPreExecute.
                AndroUI.getInstance().stopProgressDialog();
            }
        });
    }

    public void onPreviewBaul(View button){
        // Opens the same detail screen as the search lists, keyed by the reported item's id.
        HomeActivity.openDetailBaul(this,baul.getId());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the timed event that onResume starts with the same key, so each visible period is
        // timed once.
        FlurryAgent.endTimedEvent(SepyaApp.FLURRY_SEPYA_REPORT_BAUL);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlurryAgent.logEvent(SepyaApp.FLURRY_SEPYA_REPORT_BAUL, true);
    }
}
