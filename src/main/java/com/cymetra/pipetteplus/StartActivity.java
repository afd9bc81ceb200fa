/*
 * Hosts the app's start screen: a navigation drawer whose entries swap three pages into a content
 * frame or open the settings screen. The pages are one for picking an image or toggling a floating
 * service, a hex/RGB converter and a list of saved colors. An image chosen from the gallery or
 * taken with the camera comes back through onActivityResult and is forwarded to MainActivity.
 * onCreate must run before any page or static helper, because it assigns the static preferences
 * object that the converter page and its first-use dialog read and write. The two static
 * conversion helpers also paint a given view with the color they parse.
 */
package com.cymetra.pipetteplus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class StartActivity extends ActionBarActivity {


    public static final String BITMAP_KEY = "com.cymetra.pipette.BITMAP_KEY";
    /**
     * Preference key for whether the converter's first-use dialog should still appear; it is read
     * with a default of true, so the dialog shows until it is stored as false.
     */
    public static final String IS_FIRST_CONVERT= "com.cymetra.pipette.IS_FIRST_CONVERT";
    public static final String RUN_COUNT = "com.cymetra.pipette.RUN_COUNT";
    public static final String ASK_FOR_RATE = "com.cymetra.pipette.ASK_FOR_RATE";

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private ListView drawerList;
    private FrameLayout contentFrame;

    /**
     * Ordered to match the drawer entries: selectItem uses the same index into this list and into
     * values, so position 0 is the load page, 1 the converter and 2 the favorites.
     */
    private ArrayList<Fragment> fragments;

    /**
     * Static so the static fragments and showFirstConvertDialog can reach it; it stays null until
     * onCreate has assigned it.
     */
    public static SharedPreferences prefs;

    private Toolbar toolbar;

    private String[] values;

    /**
     * The last page shown by selectItem, kept so launchSettings can restore the drawer's checked
     * row and title after the settings row was tapped.
     */
    private int backupPosition;

    private ImageButton pickButton;

    private Menu menu;

    /**
     * Tracks only what the load page's toggle button has done; it is static, so it outlives this
     * activity instance but not the process.
     */
    public static boolean serviceIsRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // Must be assigned before selectItem(0) below, since showing the converter page reads this
        // field.
        prefs = getSharedPreferences("com.cymetra.pipette.KEY_NAME",MODE_PRIVATE);

        //Toolbar logic
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        //drawer logic
        drawerLayout = (DrawerLayout) findViewById(R.id.start_drawer_layout);

        drawerList = (ListView) findViewById(R.id.start_left_drawer);
        contentFrame = (FrameLayout) findViewById(R.id.start_content_frame);

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

            }
            public void onDrawerClosed(View view) {
            super.onDrawerClosed(view);
            }
        };

        drawerLayout.setDrawerListener(drawerToggle);

        //insert fragments
        fragments = new ArrayList<Fragment>();
        fragments.add(new LoadFragment());
        fragments.add(new ConvertFragment());
        fragments.add(new FavoriteColorsFragment());

        //String array for the content of the first drawer list;
        values = getResources().getStringArray(R.array.start_drawer_values);

        // The toolbar becomes the action bar before the home/up affordance is enabled;
        // getSupportActionBar would have nothing to configure without this call.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        drawerList.setAdapter(new CustomListAdapter(this,R.layout.list_item,values));

        //set onClick listener for the drawer;
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Every row before the last is a page index into fragments and values, and the
                // last row always opens settings, so the drawer array needs exactly one more entry
                // than fragments.
                if (i < values.length-1) {
                    selectItem(i);
                } else if (i==values.length-1) {
                    launchSettings();
                    drawerLayout.closeDrawer(drawerList);
                }
            }
        });

        // Shows the load page on every creation, including after a configuration change that
        // recreates the activity.
        selectItem(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean return_value = true;
        // The drawer toggle gets the first chance at the item, so the home icon opens or closes
        // the drawer; only items it ignores reach the switch.
        if (!drawerToggle.onOptionsItemSelected(item)) {
            switch (item.getItemId()) {
                case R.id.action_camera:
                    // The capture intent is sent without an output Uri, so the camera's result is
                    // handled in onActivityResult through its "data" extra.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, 1);
                    break;
                default:
                    // Returning false for unknown items lets the framework keep dispatching them.
                    return_value = false;
            }
        }

        return return_value;
    }

    public void launchSettings() {
        Intent settingsIntent = new Intent(this, SettingsActivity.class);
        startActivity(settingsIntent);
        // Tapping the settings row may leave that row checked; re-selecting the previous page puts
        // the check mark and title back on the page that is still shown.
        selectItem(backupPosition);
    }

    public void selectItem(int position) {
        // Recorded first so a later launchSettings call returns to this page.
        backupPosition = position;
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The same fragment instance from the list is reused each time its page is picked, so a
        // page keeps its object across drawer switches.
        fragmentManager.beginTransaction().replace(R.id.start_content_frame,fragments.get(position)).commit();
        drawerList.setItemChecked(position, true);
        setTitle(values[position]);

        drawerLayout.closeDrawer(drawerList);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_start, menu);
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the drawer indicator in line with the drawer's open or closed state once the view
        // state has been restored.
        drawerToggle.syncState();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can refresh its indicator after a configuration change.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Load page: one button asks the system for any image and the other starts or stops
     * FloatService.
     */
    public static class LoadFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_load, container, false);
            ImageButton loadButton = (ImageButton) rootView.findViewById(R.id.fragment_load_loadbutton);
            ImageButton startFloatButton = (ImageButton) rootView.findViewById(R.id.fragment_load_start_float);

            loadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // This is the fragment's startActivityForResult; the activity's
                    // onActivityResult does not check the request code, so a picked image and a
                    // camera capture are forwarded the same way.
                    startActivityForResult(intent, 1);
                }
            });

            startFloatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Each tap flips the static flag, so taps alternate between startService and
                    // stopService.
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
     * Converter page: two fields, hex and dash-separated RGB, and one button that converts from
     * whichever field has focus into the other.
     */
    public static class ConvertFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {

            // The dialog is shown each time this view is built until its checkbox has been ticked
            // and confirmed.
            if (prefs.getBoolean(IS_FIRST_CONVERT, true)) {
                showFirstConvertDialog(getActivity());
            }

            final View rootView = inflater.inflate(R.layout.fragment_convert, container, false);
            final EditText hexView = (EditText) rootView.findViewById(R.id.fragment_convert_hex);
            final EditText rgbView = (EditText) rootView.findViewById(R.id.fragment_convert_rgb);
            ImageButton convertButton = (ImageButton) rootView.findViewById(R.id.fragment_convert_convertbutton);
            View indicator = rootView.findViewById(R.id.fragment_convert_indicator);

            convertButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The direction is chosen by focus; if neither field has focus, the tap does
                    // nothing.
                    if (hexView.isFocused()) {
                        // Besides returning the text, hexToRgb paints rootView with the parsed
                        // color; an unparsable entry yields "" and clears the RGB field.
                        rgbView.setText(hexToRgb(hexView.getText().toString(),rootView));

                        if (!hexToRgb(hexView.getText().toString(),rootView).equals("")) {
                            String testColor = hexView.getText().toString();
                            if (testColor.startsWith("#")) {
                                testColor.replace("#","");
                            }
                        }
                    } else if (rgbView.isFocused()) {
                        // rgbToHex likewise paints rootView and returns "" for input it cannot
                        // convert.
                        hexView.setText(rgbToHex(rgbView.getText().toString(),rootView));
                    }
                }
            });


            return rootView;
        }
    }

    /**
     * Favorites page: lists the colors that ColorHelper stores, shows a hint instead when there
     * are none, copies a color as hex on tap and deletes one after confirmation on long press.
     */
    public static class FavoriteColorsFragment extends Fragment {

        private TextView hintView;
        private ListView listView;
        /**
         * Stored colors as packed ints, in the order ColorHelper returns them; list positions
         * index straight into this order.
         */
        private ArrayList<Integer> colorList;

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {

            final View rootView = inflater.inflate(R.layout.fragment_favorite_colors,
                    container, false);

            hintView = (TextView) rootView.findViewById(R.id.fragment_favorites_hint);
            listView = (ListView) rootView.findViewById(R.id.fragment_favorites_list);

            colorList = ColorHelper.getColorList(getActivity());

            updateList();

            return rootView;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Reloaded on each resume so colors saved or deleted elsewhere appear when the page
            // comes back.
            colorList = ColorHelper.getColorList(getActivity());
            updateList();
        }

        public void updateList() {
            // Always re-reads storage, so callers need not refresh colorList themselves.
            colorList = ColorHelper.getColorList(getActivity());
            if (colorList.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                hintView.setVisibility(View.GONE);

                final String[] values = new String[colorList.size()];
                for (int i = 0; i < colorList.size(); i++) {
                    // Colors travel through the adapter as decimal strings and are parsed back
                    // with Integer.parseInt wherever they are shown or copied.
                    values[i] = Integer.toString(colorList.get(i));
                }



                if (listView != null) {
                    listView.setAdapter(new CustomColorListAdaper(getActivity(), R.layout.list_color_item,values));
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            final String value = values[i];
                            // Only the low 24 bits are formatted, so alpha is dropped: a stored
                            // -16744448 (0xFF008000) is copied as "#008000".
                            MainActivity.copyToClipboard(getActivity(), String.format("#%06X",(0xFFFFFF & Integer.parseInt(value))));
                        }
                    });

                    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                    .setMessage(R.string.confirm_delete)
                                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // The list position is passed as the storage index,
                                            // which holds because values was built from colorList
                                            // in the same order; updateList then reloads and
                                            // rebuilds the adapter.
                                            ColorHelper.deleteColor(getActivity(), position);
                                            updateList();
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .show();
                            // Returning true consumes the long press so it is not also treated as
                            // a plain click.
                            return true;
                        }
                    });

                }
            } else {
                listView.setVisibility(View.GONE);
                hintView.setVisibility(View.VISIBLE);
            }

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {

        // A cancelled pick or capture, or a null result intent, starts nothing.
        if (resultCode == RESULT_OK && resultIntent != null) {
            // A gallery pick normally returns a content Uri here, while the camera capture started
            // from the menu carries no Uri.
            Uri loadedUri = resultIntent.getData();
            Intent loadIntent = new Intent(getBaseContext(), MainActivity.class);
            // The picked image Uri, or the Bitmap that a capture without an output location
            // returns under "data", is passed to MainActivity under BITMAP_KEY.
            loadIntent.putExtra(BITMAP_KEY, loadedUri != null ? loadedUri : (Parcelable) resultIntent.getParcelableExtra("data"));
            startActivity(loadIntent);
        }
    }

    public static void setListAdapter() {

    }


    /**
     * Drawer row adapter pairing each title with an icon picked by position.
     */
    public class CustomListAdapter extends ArrayAdapter<String> {

        private Context context;
        private int resource;
        private String[] values;

        public CustomListAdapter (Context context,int resource, String[] values) {
            super(context,resource,values);
            this.values = values;
            this.context = context;
            this.resource = resource;
        }

        @Override
        public View getView(int position, View convertView,ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call and convertView is not reused.
            View rowView = inflater.inflate(resource, parent, false);
            TextView title = (TextView) rowView.findViewById(R.id.list_item_text);
            ImageView image = (ImageView) rowView.findViewById(R.id.list_item_icon);

                // Only positions 0 to 3 set an icon; any later row keeps whatever the layout
                // defines.
                switch (position) {
                    case 0 :
                        image.setImageResource(R.drawable.list_home);
                        break;
                    case 1 :
                        image.setImageResource(R.drawable.list_convert);
                        break;
                    case 2 :
                        image.setImageResource(R.drawable.list_favorites);
                        break;
                    case 3 :
                        image.setImageResource(R.drawable.list_settings);
                        break;
                }

            // The title is read from the resource array again by position rather than from the
            // values field.
            title.setText(getResources().getTextArray(R.array.start_drawer_values)[position]);
            return rowView;
        }

    }

    /**
     * Favorites row adapter; each value is a decimal string of a packed color int.
     */
    public static class CustomColorListAdaper extends ArrayAdapter<String> {

        private Context context;
        private int resource;
        private String[] values;

        public CustomColorListAdaper(Context context, int resource, String[] objects) {
            super(context, resource, objects);
            this.context = context;
            this.resource = resource;
            this.values = objects;
        }

        @Override
        public View getView(int position, View convertView,ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(resource, parent, false);
            RelativeLayout colorBody = (RelativeLayout) rowView.findViewById(R.id.list_color_item_body);
            TextView title = (TextView) rowView.findViewById(R.id.list_color_item_title);


            // The whole int, alpha included, becomes the row background.
            colorBody.setBackgroundColor(Integer.parseInt(values[position]));
            // Alpha is masked off for the label, so 0xFF008000 shows as "#008000".
            title.setText(String.format("#%06X",(0xFFFFFF & Integer.parseInt(values[position]))));


            return rowView;
        }
    }

    /**
     * Builds a title-less dialog explaining the converter; it uses the static prefs, so onCreate
     * must have run before it is called.
     */
    public static void showFirstConvertDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_first);
        TextView contentView = (TextView) dialog.findViewById(R.id.dialog_first_content);
        Button okButton = (Button) dialog.findViewById(R.id.dialog_first_ok);
        Button cancelButton = (Button) dialog.findViewById(R.id.dialog_first_cancel);
        final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.dialog_first_checkbox);
        contentView.setText(context.getResources().getString(R.string.dialog_convert_content));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only OK with the box ticked stores false; OK without it, or cancel, leaves the
                // key unset and the dialog appears on the next visit.
                if (checkBox.isChecked()) {
                    // commit writes synchronously, so the next read of the key already sees false.
                    prefs.edit().putBoolean(IS_FIRST_CONVERT, false).commit();
                }

                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }



    //Advanced color handling
    public static String hexToRgb(String hexColor,View rootView) {
        // Stays "" when parsing fails anywhere below, and that empty string is what callers
        // receive.
        String conversionColor = "";

        try {
            // Input may come with or without '#': "FF8000" becomes "#FF8000".
            if (!hexColor.startsWith("#")) {
                hexColor = "#" + hexColor;
            }

            // Reads the two-digit pairs after '#': "#FF8000" gives r=255, g=128, b=0; input
            // shorter than seven characters throws here and the method returns "".
            int r = Integer.valueOf(hexColor.substring(1, 3), 16);
            int g = Integer.valueOf(hexColor.substring(3, 5), 16);
            int b = Integer.valueOf(hexColor.substring(5, 7), 16);

            try {
                // Color.parseColor runs separately on the whole string and only changes the
                // background; its failure is logged without discarding the computed RGB text.
                int color = Color.parseColor(hexColor);
                rootView.setBackgroundColor(color);
            } catch (Exception e) {
                Log.d("DEBUG",e.getMessage());
            }


            // Result has the form "R-G-B", for example "255-128-0".
            conversionColor =  Integer.toString(r) + "-" + Integer.toString(g) + "-" + Integer.toString(b);
        } catch (Exception e) {

        }

        return conversionColor;
    }

    public static String rgbToHex(String rgb, View rootView) {
        String conversionString = "";

        try {
            // Input without '-' is not treated as RGB, and "" is returned.
            if (rgb.contains("-")) {
                String[] parts = rgb.split("-");
                // Fewer than three parts or a non-number throws, which the outer catch turns into
                // "".
                int r = Integer.parseInt(parts[0]);
                int g = Integer.parseInt(parts[1]);
                int b = Integer.parseInt(parts[2]);
                // A component above 255 has no two-digit hex form, and the method returns "".
                if (r > 255 || g > 255 || b > 255) {
                    return conversionString;
                }

                Log.d("DEBUG",Integer.toString(parts.length));

                // Base-16 text may be one digit, so each part is padded to two: "255-128-0" gives
                // "ff", "80", "0", then "00".
                String r1 = Integer.toString(r, 16);
                String g1 = Integer.toString(g, 16);
                String b1 = Integer.toString(b, 16);
                if (r1.length() < 2) {
                    r1 = "0" + r1;
                }

                if (g1.length() < 2) {
                    g1 = "0" + g1;
                }

                if (b1.length() < 2) {
                    b1 = "0" + b1;
                    Log.d("DEBUG","Part added");
                }


                conversionString = "#" + r1 + g1 + b1;
                // The assembled "#ff8000" is returned as "#FF8000".
                conversionString = conversionString.toUpperCase();


                try {
                    // Re-parsing the finished string both checks it and paints rootView; a failure
                    // here still leaves the string as the return value.
                    int hcolor = Color.parseColor(conversionString);
                    rootView.setBackgroundColor(hcolor);
                } catch (Exception e) {

                }
                Log.d("DEBUG",conversionString);

            }
        } catch (Exception e) {

        }



        return conversionString;
    }


}
