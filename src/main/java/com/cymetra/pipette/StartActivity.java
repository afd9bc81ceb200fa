/*
 * Hosts the start screen: a navigation drawer whose entries swap fragments into one content frame,
 * with the last entry opening settings instead. onCreate fills the static prefs field that
 * showFirstConvertDialog and ConvertFragment read, so both rely on this activity having been
 * created first. Picked or captured images come back through onActivityResult and are handed to
 * MainActivity under BITMAP_KEY. The convert screen turns text between "#RRGGBB" and "R-G-B" with
 * hexToRgb and rgbToHex. The load screen starts or stops FloatService and tracks that in the
 * static serviceIsRunning flag.
 */
package com.cymetra.pipette;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cymetra.pipetteplus.FloatService;
import com.cymetra.pipetteplus.MainActivity;
import com.cymetra.pipetteplus.R;
import com.cymetra.pipetteplus.SettingsActivity;

import java.util.ArrayList;

public class StartActivity extends ActionBarActivity {
    private Toolbar toolbar;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private FrameLayout contentFrame;
    private ListView drawerList;
    private ImageButton pickButton;
    private Menu menu;
    private String[] values;
    private ArrayList<Fragment> fragments;
    /**
     * Flipped only by LoadFragment's toggle button and never read back from the service, so it
     * holds only what this process last requested.
     */
    public static boolean serviceIsRunning = false;

    public static final String RUN_COUNT = "com.cymetra.pipette.RUN_COUNT";
    public static final String IS_FIRST_CONVERT = "com.cymetra.pipette.IS_FIRST_CONVERT";
    public static final String ASK_FOR_RATE = "com.cymetra.pipette.ASK_FOR_RATE";
    public static final String BITMAP_KEY = "com.cymetra.pipette.BITMAP_KEY";

    /**
     * Static so the nested fragments and the static dialog helper can reach it; it stays null
     * until onCreate runs.
     */
    public static SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        prefs = getSharedPreferences("com.cymetra.pipette.KEY_NAME", MODE_PRIVATE);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.start_drawer_layout);
        drawerList = (ListView) findViewById(R.id.start_left_drawer);
        contentFrame = (FrameLayout) findViewById(R.id.start_content_frame);
        drawerToggle = new ActionBarDrawerToggle(StartActivity.this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
            }

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
        //Prepare fragments
        fragments = new ArrayList<>();
        fragments.add(new LoadFragment());
        fragments.add(new ConvertFragment());
        //Values string
        values = getResources().getStringArray(R.array.start_drawer_values);
        //Custom toolbar
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //Apply adapter
        drawerList.setAdapter(new ArrayAdapter<>(this, R.layout.item_start_drawer, values));
        //Set listener
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every position but the last goes to selectItem; the last entry launches settings
                // and closes the drawer without changing the checked item or the title.
                if (position < values.length - 1) {
                    selectItem(position);
                } else if (position == values.length - 1) {
                    launchSettings();
                    drawerLayout.closeDrawer(drawerList);
                }
            }
        });
        // Shows LoadFragment and checks the first drawer item every time onCreate runs.
        selectItem(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        // The toggle gets the item first so the toolbar's drawer indicator opens or closes the
        // drawer; only other items reach the switch, and unknown ids return false so the framework
        // can handle them.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        } else {
            switch (item.getItemId()) {
                case R.id.action_camera:
                    Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Request code 1 is not checked on return, because onActivityResult treats
                    // every OK result the same.
                    startActivityForResult(captureIntent, 1);
                    break;
                default:
                    ret = false;
            }
        }
        return ret;
    }

    public void launchSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    public void selectItem(int position){
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Reuses the Fragment instances held in fragments, so switching back shows the same
        // instance rather than a new one. commit() only schedules the swap, while the checked item
        // and title are set at once from the same position.
        fragmentManager.beginTransaction().replace(R.id.start_content_frame, fragments.get(position)).commit();
        drawerList.setItemChecked(position, true);
        setTitle(values[position]);
        drawerLayout.closeDrawer(drawerList);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_start, menu);
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the drawer's state has been restored so the indicator matches whether the
        // drawer is open.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the toggle's indicator in step with the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards any completed result that carries an Intent, whatever requestCode is. A capture
        // without an output location has no data Uri and hands on its "data" Bitmap instead.
        if (resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            Intent intent = new Intent(getBaseContext(), MainActivity.class);
            // MainActivity therefore receives either a Uri or a Bitmap under the same key and has
            // to handle both.
            intent.putExtra(BITMAP_KEY, uri != null ? uri : (Parcelable) data.getParcelableExtra("data"));
            startActivity(intent);
        }
    }

    public static class LoadFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_load, container, false);
            ImageButton loadButton = (ImageButton) rootView.findViewById(R.id.fragment_load_loadbutton);
            ImageButton startFloatButton = (ImageButton) rootView.findViewById(R.id.fragment_load_start_float);
            loadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // Started from the fragment, but the result still lands in
                    // StartActivity.onActivityResult, which forwards it without calling super or
                    // checking the request code.
                    startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_image)), 1);

                }
            });
            startFloatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap alternates between start and stop based on the static flag alone.
                    if (!serviceIsRunning) {
                        getActivity().startService(new Intent(getActivity(), FloatService.class));
                        serviceIsRunning = true;
                    } else {
                        getActivity().stopService(new Intent(getActivity(), FloatService.class));
                        serviceIsRunning = false;
                    }
                }
            });
            return rootView;
        }
    }

    /**
     * Inflates fragment_palette and adds no behaviour; it is not among the drawer's fragments.
     */
    public static class PaletteFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_palette, container, false);

            return rootView;
        }
    }

    /**
     * Shows a titleless hint about conversion. Ticking the checkbox before OK stores
     * IS_FIRST_CONVERT = false with a synchronous commit, so ConvertFragment stops showing it; OK
     * without the tick only dismisses it, and it appears again the next time the fragment's view
     * is created.
     */
    public static void showFirstConvertDialog(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_first);
        TextView content = (TextView) dialog.findViewById(R.id.dialog_first_content);
        Button okButton = (Button) dialog.findViewById(R.id.dialog_first_ok);
        final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.dialog_first_checkbox);
        content.setText(context.getResources().getString(R.string.dialog_convert_content));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkBox.isChecked()) {
                    prefs.edit().putBoolean(IS_FIRST_CONVERT, false).commit();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static class ConvertFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Defaults to true, so the hint shows until the checkbox in the dialog has been ticked
            // once.
            if (prefs.getBoolean(IS_FIRST_CONVERT, true)) {
                showFirstConvertDialog(getActivity());
            }
            View rootView = inflater.inflate(R.layout.fragment_convert, container, false);
            final EditText hexView = (EditText) rootView.findViewById(R.id.fragment_convert_hex);
            final EditText rgbView = (EditText) rootView.findViewById(R.id.fragment_convert_rgb);
            ImageButton convertButton = (ImageButton) rootView.findViewById(R.id.fragment_convert_convertbutton);
            rootView.findViewById(R.id.fragment_convert_indicator);
            // The focused field decides the direction: hex focused fills the RGB field, RGB
            // focused fills the hex field, and with neither focused the click does nothing. A
            // failed conversion writes "" into the other field.
            convertButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(hexView.isFocused()) {
                        rgbView.setText(hexToRgb(hexView.getText().toString()));
                        if(!hexToRgb(hexView.getText().toString()).equals("")) {
                            String testColor = hexView.getText().toString();
                            if(testColor.startsWith("#")) {
                                testColor.replace("#", "");
                            }
                        }
                    } else if (rgbView.isFocused()) {
                        hexView.setText(rgbToHex(rgbView.getText().toString()));
                    }
                }
            });
            return rootView;
        }
    }

    /**
     * Reads two hex digits per channel after an optional '#', e.g. "FF8000" becomes "#FF8000" and
     * then "255-128-0". Characters past the sixth digit are ignored. Fewer than six digits,
     * non-hex digits or null input throw inside the try, and the method returns "".
     */
    public static String hexToRgb(String hexColor) {
        String rgbColor = "";
        try {
            if(!hexColor.startsWith("#")) {
                hexColor = "#" + hexColor;
            }
            int r = Integer.valueOf( hexColor.substring( 1, 3 ), 16 );
            int g = Integer.valueOf( hexColor.substring( 3, 5 ), 16 );
            int b = Integer.valueOf( hexColor.substring( 5, 7 ), 16 );
            rgbColor = Integer.toString(r) + "-" + Integer.toString(g) + "-" + Integer.toString(b);
        } catch(Exception e) {
        }
        return rgbColor;
    }

    /**
     * Inverse of hexToRgb: "255-128-0" -> "#FF8000". It needs at least three '-'-separated
     * integers and ignores any extra fields. Input with no '-' or a field that fails to parse
     * returns "", and so does a value above 255.
     */
    public static String rgbToHex(String rgbColor) {
        String hexColor = "";
        try {
            // Input without any '-' skips parsing and returns "".
            if(rgbColor.contains("-")) {
                String[] parts = rgbColor.split("-");
                int r = Integer.parseInt(parts[0]);
                int g = Integer.parseInt(parts[1]);
                int b = Integer.parseInt(parts[2]);
                if (r > 255 || g > 255 || b > 255) {
                    return hexColor;
                }
                Log.d("DEBUG", Integer.toString(parts.length));
                // Two hex digits per channel
                hexColor = "#" + String.format("%02x", r) + String.format("%02x", g) + String.format("%02x", b);
                hexColor = hexColor.toUpperCase();
                Log.d("DEBUG", hexColor);
            }
        } catch(Exception e) {
        }
        return hexColor;
    }
}
