/*
 * Opens a chat for a typed phone number with a chosen country dial code. A progress bar shows
 * while AsyncLayoutInflater builds the form; its callback swaps the form in and calls
 * startspinner. An AsyncTask turns the CountryCodes resource into parallel lists of country names
 * and dial codes, then on the main thread fills the spinner, restores the stored country position
 * and attaches the send listener. Sending opens a view intent for the send URL and stores the
 * chosen position in shared preferences.
 */
package status.saver.totalstatusdownloader.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import status.saver.totalstatusdownloader.R;

public class sendmessage_fragment extends Fragment{
    /**
     * Root holding first the progress bar, then the inflated form; the spinner, button and input
     * are all found through it.
     */
    private LinearLayout home;
    private TextView recent;
    private Context context;
    private ProgressBar progressBar;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        home=new LinearLayout(getContext());
        home.setGravity(Gravity.CENTER);
        progressBar=new ProgressBar(getContext());
        home.addView(progressBar);
        return home;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=getContext();
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The inflate runs off the main thread and the callback runs on it; the ConstraintLayout
        // passed is only a parent for layout params, as the view is not attached to it.
        new AsyncLayoutInflater(context).inflate(R.layout.send_msg_unknown, new ConstraintLayout(context), new AsyncLayoutInflater.OnInflateFinishedListener() {
            @Override
            public void onInflateFinished(@NonNull View view, int resid, @Nullable ViewGroup parent) {
                home.removeView(progressBar);
                home.addView(view);
                // Called only after the form is in home, because startspinner looks up its widgets
                // there.
                startspinner();
            }
        });
    }
    private void startspinner(){
        final ArrayList<String > c_codes=new ArrayList<>();
        final ArrayList<String > country_names=new ArrayList<>();
        // Each entry is split on commas: the first field is kept as the dial code and the second
        // is a region code turned into a country name through Locale.
        final List<String> list= Arrays.asList(getResources().getStringArray(R.array.CountryCodes));
        // c_codes and country_names are filled together, so spinner position i maps to c_codes
        // entry i.
        class bgtask extends AsyncTask<Void,Void,ArrayList<String>>{

            @Override
            protected ArrayList<String> doInBackground(Void... voids) {
                for (String l1:list){
                    String[] words= l1.split(",");
                    String code=words[1];
                    Locale loc= new Locale("", code);
                    Log.d("cnamelog",code+" "+loc.getDisplayCountry()+" "+words[0]);
                    country_names.add(loc.getDisplayCountry());
                    c_codes.add(words[0]);
                }
                // Nothing is returned; results reach onPostExecute through the captured lists,
                // which are complete because it runs after doInBackground.
                return null;
            }

            @Override
            protected void onPostExecute(ArrayList<String> s) {
                super.onPostExecute(s);
                final Spinner spinner=home.findViewById(R.id.spin);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_dropdown_item,country_names);
                adapter.setDropDownViewResource(R.layout.country_spinner);
                spinner.setAdapter(adapter);
                final Button send=home.findViewById(R.id.send);
                final EditText input=home.findViewById(R.id.input_number);
                // getSelected gives -1 when nothing is stored; pos > 0 also skips position 0,
                // which send treats as no country.
                int pos=getSelected();
                Log.d("poslog",""+pos);
                if (pos>0){
                    spinner.setSelection(pos,true);
                }
                send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Position 0 is refused as no country chosen.
                        if (spinner.getSelectedItemPosition() == 0){
                            Toast.makeText(context, "Please select your country", Toast.LENGTH_LONG).show();
                        }else if (input.getText().toString().length()>8){
                            String codenumber = c_codes.get(spinner.getSelectedItemPosition());
                            // Drops a leading plus, e.g. "+12" becomes "12"; substring(1) removes
                            // only the first character.
                            if ( codenumber.contains("+")) {
                                codenumber = codenumber.substring(1);
                            }
                        // The dial code and the typed number are joined with no separator.
                        String url = "https://api.whatsapp.com/send?phone="+ codenumber + input.getText().toString();
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                            // The choice is stored only when it differs from the stored
                            // position.
                            if (getSelected()!=spinner.getSelectedItemPosition())
                            saveSelected(spinner.getSelectedItemPosition());
                        }else input.setError("Please input correct number");
                    }
                });
            }
        }
        bgtask bgtask=new bgtask();
        bgtask.execute();
    }
   /**
    * apply writes the position in the background without waiting.
    */
   private void saveSelected(int position){
        SharedPreferences.Editor preferences=context.getSharedPreferences("SELECTED_COUNTR",Context.MODE_PRIVATE).edit();
        preferences.putInt("position",position);
        preferences.apply();
   }
   /**
    * Returns -1 when no position was stored, which the caller treats as no saved country.
    */
   private int getSelected(){
       SharedPreferences preferences=context.getSharedPreferences("SELECTED_COUNTR",Context.MODE_PRIVATE);
       return preferences.getInt("position",-1);
   }
}
