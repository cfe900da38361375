/*
 * Records 16-bit mono microphone audio at 44.1 kHz and turns each read into an FFT magnitude
 * spectrum, posting the spectra to a Handler. The Handler reports a trigger once one spectrum's
 * summed magnitudes reach the threshold. start launches a recording thread and a timeout thread.
 * The shared recording flag stops the loop, and whichever path clears it first sends the single
 * sendResult and releases the AudioRecord. The Handler is bound to the looper of the thread that
 * constructs the recorder.
 */
package com.cydenia;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.Handler;
import android.os.Message;

import com.cydenia.plugin.CydeNiaCallbackContext;
import com.cydenia.plugin.Plugin;

import java.util.ArrayList;

public final class SpectrumRecorder 
{
    private int durationSeconds;	
    /**
     * Scaled integer compared with the sum of every bin of a single spectrum.
     */
    private int threshold;
    private CydeNiaCallbackContext callbackContext;
    private AudioRecord audioRecord;

    private static int sampleRate = 44100;
    private int bufferSize;
    
    private boolean recording = false;
    private boolean triggered = false;
    private ArrayList<short[]> sampleBuffers = new ArrayList<short[]>();
    private ArrayList<int[]> spectrumFrames = new ArrayList<int[]>();

    /**
     * Runs on the constructing thread's looper; message 0 carries one int[] magnitude spectrum.
     */
    private Handler handler = new Handler() 
    {
        @Override
		public final void handleMessage(final Message msg) 
        {
            switch (msg.what) 
            {
            case 0:
                int[] spectrums = (int[]) msg.obj;
                int amplitude = 0;
                for (int i = 0; i < spectrums.length; i++)
                {
                	amplitude += spectrums[i];
                }
                if (recording && amplitude >= threshold)
                {
                	// Setting recording false here stops the recording loop, the timeout thread and
                	// the frames still queued from reporting a second result.
                	triggered = true;
                	recording = false;
                	callbackContext.sendResult(1, triggered);
                	release();
                }
                break;
            }
        }
    };

    public SpectrumRecorder(int durationSeconds, double threshold, CydeNiaCallbackContext callbackContext)
    {
        this.durationSeconds = durationSeconds;
        // The threshold is given in units of 1e7 of the summed spectrum
        this.threshold = (int) (threshold * 10000000);
        this.callbackContext = callbackContext;
        // This count also sizes the short array that each read fills.
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
    }

    /**
     * recording is set before the threads start so the loop and the timeout both see an active
     * session.
     */
    public final synchronized void start()
    {
        recording = true;
        new RecordingThread().start();
        new TimeoutThread().start();
    }

    /**
     * Once the handler or the timeout has cleared recording, this returns early, and release then
     * frees the AudioRecord without stopping it first.
     */
    private synchronized void stopRecording()
    {
        if (audioRecord == null || (!recording))
        {
            return; 
        }

        recording = false;

        try
        {
            audioRecord.stop();
        }
        catch (Exception exception) 
        {
        	
        }
    }

    /**
     * Nulling audioRecord makes repeated calls, from the handler, the timeout or an error, do
     * nothing.
     */
    public final synchronized void release() 
    {
        stopRecording();
        if (audioRecord != null) 
        {
            try 
            {
                audioRecord.release();
            }
            catch (Exception exception)
            {
            	
            }
            audioRecord = null;
        }
    }

    // In-place radix-2 FFT; n is expected to be a power of two
    public static void fft(Complex[] y, int n)
    {
        // A frame of fewer than 2 samples is its own spectrum; the stage count below needs n >= 2.
        if (n < 2)
        {
            return;
        }
        Complex wn = new Complex();
        Complex w = new Complex();
        Complex temp;
        int m, j, i, t;
        int N1, N2, PP;
        int L;
        float angle;
        // j holds the bit-reversed index of i, starting with the reversal of 1, which is n/2.
        m = n/2; 
        j = n/2; 
        int b = 1;
        // Counts the stages as log2(n): for n=8, s goes 4, 2, 1 while b goes 1, 2, 3.
        int s = n;
        while(true)
        {
            s = s/2;
            if(s==1)
            {
                break;
            }
            b++;
        }
        
        // Bit-reversal permutation
        for(i=1; i<=n-2; i++)
        { 
            // Each pair is swapped only once, when i<j. For n=8, 1 swaps with 4 and 3 with 6.
            if(i<j)
            {
                temp = y[j];
                y[j] = y[i];
                y[i] = temp;
            }
            
            // Adds one to j in reversed bit order: leading ones are cleared from the top, then the
            // next bit is set.
            int k = m;
            while(j>=k)
            {
            	j = j - k;
                k = k/2; 
            }
            j += k;
        }
        
        // Butterfly stages
        for(L=1; L<=b; L++)
        {
            // Stage L combines blocks of N2 = 2^L points whose halves lie N1 apart.
            N2 = (int)Math.pow(2, L);
            N1 = N2/2; 
            for(t=0; t<N1; t++)
            {
                // Twiddle factor e^(-2*pi*i*t/N2), with the angle computed in float.
                angle = (float)(Math.PI*2/N2);
                angle = angle*t;
                wn.re = Math.cos(angle);
                wn.im = -Math.sin(angle);
                for(j=t; j<n; j=j+N2) 
                {
                    PP = j+N1;
                    temp = new Complex();
                    temp.re = y[PP].re*wn.re - y[PP].im*wn.im;
                    temp.im = y[PP].re*wn.im + y[PP].im*wn.re;
                    Complex _temp = new Complex();
                    _temp.re = y[j].re-temp.re;
                    _temp.im = y[j].im-temp.im;
                    // y[PP] is replaced before y[j] because both results read the original y[j].
                    y[PP] = _temp;
                    Complex _temp2 = new Complex();
                    _temp2.re = y[j].re+temp.re;
                    _temp2.im = y[j].im+temp.im;
                    y[j] = _temp2;
                }
            }
        }
    }

    final class RecordingThread extends Thread 
    {
    	@Override
	    public final void run()
	    {
	        try 
	    	{
	    		// One array is reused by every read.
	    		final short[] audioSamples = new short[bufferSize];
    	            
	    		audioRecord.startRecording();
	    		
		        while (recording)
		        {
		        	// A read of zero, or a negative error code, leaves size at 0 below and gives
		        	// an empty spectrum.
		        	final int totalSamples = audioRecord.read(audioSamples, 0, bufferSize);
		        		
		        	synchronized (sampleBuffers)
	        		{
		        		sampleBuffers.add(audioSamples);
	        		}
		        		
		        	// Largest power of two not above the number of samples read
		        	int size = 1;
		        	// For 3528 samples, size doubles until it reaches 4096, then halves to 2048.
		        	while (size <= totalSamples)
		        	{
		        	    size = size << 1;
		        	}
		        	size = size >> 1;
		            	
			        final short[] sampleBuffer2 = new short[size];
			        
			        // Only the first size samples go into the FFT; the rest of the read is
			        // dropped.
			        System.arraycopy(audioSamples, 0, sampleBuffer2, 0, size);
			        
			        final Complex[] complexSamples = new Complex[size];
			        final int[] spectrumSamples = new int[size];
			            
			        for (int i = 0; i < size; i++)
			        {
			            complexSamples[i] = new Complex(sampleBuffer2[i]);
			        }
		            
			        fft(complexSamples, size);
		            
			        for (int i = 0; i < size; i++) 
			        {
			        	// Magnitude of each bin, rounded to an int.
			        	double v = Math.sqrt((complexSamples[i].re * complexSamples[i].re) + (complexSamples[i].im * complexSamples[i].im));
			        	spectrumSamples[i] = (int) Math.round(v);
			        }
		            	
			        synchronized (spectrumFrames)
		        	{
			        	spectrumFrames.add(spectrumSamples);
		        	}
		        		
			        // Posts every stored spectrum, including ones from earlier reads, and the
			        // handler ignores them once recording is false.
			        for (int i = 0; i < spectrumFrames.size(); i++)
			        {
			            int[] spectrumSamplesTemp = spectrumFrames.get(i);
			            Message msg = handler.obtainMessage(0, spectrumSamplesTemp);
			            handler.sendMessage(msg);
			        }
		        }
	        } 
	        catch (Exception e)
	        {
	            callbackContext.sendStatus(Plugin.STATUS_ERROR);
	            release();
	        }
	    }
    }

    final class TimeoutThread extends Thread 
    {
    	@Override
	    public final void run() 
        {
	        try 
	        {
	            // Long arithmetic, so 5 seconds becomes 5000 ms, and large durations do not
	            // overflow an int.
	            Thread.sleep(durationSeconds * 1000L);
	            // Reports only when the handler has not already ended the session.
	            if (recording) 
	            {
	            	recording = false;
		            callbackContext.sendResult(1, triggered);
	                release();
	            }
	        } 
	        catch (Exception exception)
	        {
	        
	        }
	    }
    }

    /**
     * A mutable real and imaginary pair; the one-argument constructor wraps a real sample.
     */
    static final class Complex
    {
        public double re; 
        public double im; 

        public Complex() 
        { 
        	re = 0.0; 
        	im = 0.0;
        }
        
        public Complex(double real) 
        { 
        	re = real; 
        	im = 0.0; 
        }
    }
}
