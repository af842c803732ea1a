/*
 * Adds a saved JPEG to the media store. scanPath records the path and connects the
 * MediaScannerConnection, and the connected callback then requests a scan of each recorded target
 * with MIME type image/jpeg. The first completed scan closes the connection again.
 */
package com.braberel.sh2.beautycamera.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class MediaScanHelper implements 
    MediaScannerConnection.MediaScannerConnectionClient{
    
    private Context context = null;
    private MediaScannerConnection scanner = null;
    private File   scannedFile = null;
    private String scannedFilePath = null;
    private String[] scannedFilePaths = null;
    
    public MediaScanHelper (Context context){
        this.context = context;
        scanner = new MediaScannerConnection(context, this);
    }
    
    @Override
    public void onMediaScannerConnected() {
        // Scans the single path, the File and each path in the array, whichever of them are
        // non-null.
        if(scannedFilePath != null){
            Log.d("MediaScanner", "filePath: Started scan of " + scannedFilePath);
            scanner.scanFile(scannedFilePath, "image/jpeg");
        }

        if(scannedFile != null){
            Log.d("MediaScanner", "file: Started scan of " + scannedFile.getAbsolutePath());
            scanner.scanFile(scannedFile.getAbsolutePath(), "image/jpeg");
        }
        
        if(scannedFilePaths != null){
            for(String path : scannedFilePaths){
                Log.d("MediaScanner", "filePaths: Started scan of " + path);
                scanner.scanFile(path, "image/jpeg");                
            }
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        Log.d("MediaScanner", "Completed scan of " + path);
        // Disconnecting after a completed scan means a later scanPath must connect again, which it
        // does through connectScanner.
        scanner.disconnect();
    }

    private void connectScanner(){
        scanner.connect();
    }
    
    public void scanPath(String path){
        // The path is stored before connecting because onMediaScannerConnected reads it once the
        // connection is up.
        this.scannedFilePath = path;
        this.connectScanner();
    }
}
