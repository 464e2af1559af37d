/*
 * Shows the output of /proc/cpuinfo, read through a root shell, and refreshes it every 3 seconds
 * while the fragment is resumed. onCreateView inflates the layout and does a first read straight
 * away. onResume starts refreshTask on the Handler; each run reads on a worker thread, posts the
 * text back to the view and reschedules itself. onPause removes the pending run. The cpuInfo field
 * carries the text from the reading thread to the view.
 */
package com.welrevan.CPUControlLite;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class CpuInfoFragment extends Fragment {
    
    /**
     * Bound to the looper of the thread that constructs the fragment, which also runs refreshTask.
     */
    private Handler handler = new Handler();
    private String cpuInfo;
    private TextView cpuInfoView;
    
    private Runnable refreshTask = new Runnable(){
        public void run() {  

        	// The su call runs on a thread of its own, which posts the text to the view.
        	new Thread(new Runnable() {
        		public void run() {
        			readCpuInfo();
        			cpuInfoView.post(new Runnable() {
        				public void run() {
        					cpuInfoView.setText(cpuInfo);
        				}
        			});
        		}
        	}).start();
            // Reposting itself keeps the refresh going until onPause removes the callback.
            handler.postDelayed(this, 3000);
        } 
    };
   	
   	private void readCpuInfo(){
   		try {
	    	// Commands go to su on its standard input; the trailing exit ends the shell so that
	    	// waitFor can return.
	    	Process p = Runtime.getRuntime().exec("su");
	    	DataOutputStream os = new DataOutputStream(p.getOutputStream());

    		os.writeBytes("cat /proc/cpuinfo\n");
   	    	os.writeBytes("exit\n");
	    	os.flush();
	    	try {
				p.waitFor();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	    	
	    	
	    	// The output is read only after the shell has exited, one line at a time, with the
	    	// line breaks put back.
	    	BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
	    	StringBuilder str = new StringBuilder();
	    	String line;
	    	while ((line = reader.readLine()) != null){
	    		str.append(line);
	    		str.append("\n");
	    	}
	    	// After an IOException, cpuInfo keeps its previous value, which is null before the
	    	// first successful read.
	    	cpuInfo = str.toString();
	    	p.destroy();
	    	
    	} catch (IOException e) {    		
    		e.printStackTrace();
    	}
   	}
    
    @Override
	public void onPause(){
    	super.onPause();
    	handler.removeCallbacks(this.refreshTask);
    }
    
    @Override
	public void onResume(){
    	super.onResume();
    	// A delay of 0 runs the first refresh as soon as the Handler's queue reaches it.
    	handler.postDelayed(this.refreshTask, 0);
    }
    
    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {   
    
    		 // Without a parent container, no view is created.
    		 if (container == null) {
    	            return null;
    	        }
    
    		 RelativeLayout container_main = (RelativeLayout) inflater.inflate(R.layout.cpu_info, container, false);

    		 cpuInfoView = container_main.findViewById(R.id.text_cpu_info);
    		 
    		 // This first read runs synchronously, so the text is there before the periodic
    		 // refresh starts.
    		 readCpuInfo();
             cpuInfoView.setText(cpuInfo);

    return container_main;
}
}
