/*
 * Shows processor details as label/value rows: the core count, the clock range of core 0, fields
 * read from /proc/cpuinfo and one current-frequency row per core. buildInfoRows fills the rows
 * once when the view is created. A Runnable on the UI thread's Handler then rewrites the per-core
 * rows every two seconds until onPause removes it. The refresh finds those rows by counting back
 * cpuCount entries from the end of the list, so it depends on buildInfoRows appending them last.
 */
package com.ixsanex.foldercleaner.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixsanex.foldercleaner.R;
import com.ixsanex.foldercleaner.adapter.DeviceInfoAdapter;
import com.ixsanex.foldercleaner.utilities.LogManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

public class CpuInfoFragment extends android.support.v4.app.Fragment {

    Handler handler; Runnable updater;
    /**
     * Shared by buildInfoRows and the refresher; the adapter displays this same list.
     */
    ArrayList<String[]> rows = new ArrayList<>();

    /**
     * Set before buildInfoRows runs, since the Processors row and the refresher both use it. It is
     * 0 when counting fails, and then the refresher updates nothing.
     */
    int cpuCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogManager.getInstance(getActivity()).writeLog("cpu Info Overview Started");
        View v = inflater.inflate(R.layout.fragment_device_info, container, false);

        cpuCount = countCpus();
        buildInfoRows();

        ListView mListView = (ListView) v.findViewById(R.id.overview);

        final DeviceInfoAdapter mAdapter = new DeviceInfoAdapter(getActivity(), rows);
        mListView.setAdapter(mAdapter);

        handler = new Handler();

        // Refreshes the per-CPU rows (the last cpuCount entries) every two seconds
        updater = new Runnable() {
            @Override
            public void run() {
                try {
                    for(int i = 0; i < cpuCount; i++){

                        try {
                            RandomAccessFile reader = new RandomAccessFile("/sys/devices/system/cpu/cpu" + i + "/cpufreq/scaling_cur_freq", "r");
                            String content = reader.readLine();
                            reader.close();

                            // Core i sits at index size - (cpuCount - i). With 10 rows and 4
                            // cores, core 0 is at index 6 and core 3 at index 9. The label is kept
                            // and only the value is replaced.
                            String[] previousRow = rows.get(rows.size() - (cpuCount - i));
                            // scaling_cur_freq holds kHz, so dividing by 1000 gives whole MHz. For
                            // example, 1804800 becomes 1804MHz.
                            rows.set(rows.size() - (cpuCount - i), new String[]{previousRow[0], Integer.parseInt(content) / 1000 + "MHz"});

                        } catch (Exception e) {
                            // Any read or parse failure for a core shows it as stopped.
                            Log.e("cpuinfo", e.toString());
                            String[] previousRow = rows.get(rows.size() - (cpuCount - i));
                            rows.set(rows.size() - (cpuCount - i), new String[]{previousRow[0], "stopped"});
                        }

                    }
                }catch(Exception e){
                    Log.e("Cpucur", e.toString());
                }

                mAdapter.notifyDataSetChanged();

                handler.postDelayed(this, 2000);
            }
        };

        // Runs the first refresh at once, which then schedules the next one two seconds later.
        updater.run();

        return v;
    }

    void buildInfoRows() {
        try {
            // Clears first so the rows are rebuilt from scratch.
            rows.clear();

            try {
                rows.add(new String[]{"Processors", cpuCount + ""});
            }catch(Exception e1){
                e1.printStackTrace();
            }

            try {
                RandomAccessFile reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", "r");
                String highFreq = reader.readLine();
                reader.close();

                reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq", "r");
                String lowFreq = reader.readLine();
                reader.close();

                // The range row is added only when both cpu0 limit files were read and parsed; any
                // exception skips it silently.
                if(!highFreq.isEmpty() && !lowFreq.isEmpty()){
                    rows.add(new String[]{"Clock Range", Integer.parseInt(lowFreq)/1000 + "MHz - " + Integer.parseInt(highFreq)/1000 + "MHz"});
                }

            } catch (Exception e) {
            }

            try{

                HashMap<String,String> cpuInfoFields = new HashMap<String, String>();

                Process cmd = Runtime.getRuntime().exec("cat /proc/cpuinfo");
                BufferedReader reader = new BufferedReader(new InputStreamReader(cmd.getInputStream()));

                String line;

                while ((line = reader.readLine()) != null) {
                    try {
                        // A line such as "Hardware\t: X" splits on ':' into the key with its
                        // trailing whitespace and the value with its leading space.
                        String[] split = line.split(":");
                        if(split.length > 1) {
                            // Skips processor index lines, BogoMIPS and feature lists. A value
                            // that contains a further ':' is cut at that point.
                            if (split[0] != null && split[1] != null && !split[0].contains("processor") && !split[0].toLowerCase().contains("bogomips") && !split[0].toLowerCase().contains("feature")) {
                                // The map keeps one value per key, so a field repeated for each
                                // core appears once, with the last value read. HashMap iteration
                                // gives the rows no fixed order.
                                cpuInfoFields.put(split[0], split[1]);
                            }
                        }

                    } catch (Exception e) {
                        Log.e("ErrCat/proc/cpuinfo", e.toString());
                    }
                }
                reader.close();
                cmd.destroy();

                for(String key : cpuInfoFields.keySet()){
                    rows.add(new String[]{key, cpuInfoFields.get(key)});
                }

            }catch (Exception e){
                e.printStackTrace();
            }

            try{

                Log.d("Cpucur", countCpus() + "");

                // countCpus runs the grep command again on every loop check.
                for(int i = 0; i < countCpus(); i++){

                    try {
                        RandomAccessFile reader = new RandomAccessFile("/sys/devices/system/cpu/cpu" + i + "/cpufreq/scaling_cur_freq", "r");
                        String content = reader.readLine();

                        // A file with no line adds no row for that core.
                        if (content != null) {
                            rows.add(new String[]{"CPU " + i, Integer.parseInt(content) / 1000 + "MHz"});
                        }

                        reader.close();
                    } catch (Exception e) {
                        // A read or parse failure still gives the core a row, marked stopped.
                        rows.add(new String[]{"CPU " + i, "stopped"});
                    }

                }

            }catch(Exception e){
                Log.e("Cpucur", e.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    int countCpus() {
        int cores = 0;
        try {

            // grep -c prints the number of lines in /proc/cpuinfo that start with "processor".
            Process cmd = Runtime.getRuntime().exec("grep -c ^processor /proc/cpuinfo");
            BufferedReader reader = new BufferedReader(new InputStreamReader(cmd.getInputStream()));

            // The first line read is grep's count. The loop test then consumes the next line and
            // ends the loop at end of output.
            do {
                String s = reader.readLine();
                // If grep prints nothing, readLine returns null and matches throws. The catch then
                // leaves cores at 0.
                if(s.matches("[0-9]+")){
                    cores = Integer.parseInt(s);
                }
            } while(reader.readLine() != null);
            reader.close();
            cmd.destroy();

        } catch (Exception e) {

            try {
                Log.d("Cpucorecount", e.toString());
            }catch(Exception e2){
                e2.printStackTrace();
                return 0;
            }

        }
        return cores;
    }

    @Override
    public void onPause() {
        // Stops the periodic refresh; only a new run of onCreateView starts it again.
        try{handler.removeCallbacks(updater);}catch(Exception e){e.printStackTrace();}
        super.onPause();
    }

}
