/*
 * Tracks an undo/redo chain of edited-photo paths. history[0] is the initial photo, position marks
 * the current entry, and a pool of five cache file names supplies paths for new results.
 * getNextPath picks where the next result goes, reusing a redo entry, drawing from the pool, or
 * recycling the oldest cached entry once the pool is empty. moveForward then steps onto that entry
 * and returns any later entries to the pool. goBack and goForward move within the chain without
 * changing it, and deleteFiles removes every file except the initial one.
 */
package com.braberel.sh2.beautycamera.media;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PhotoSaveConfig {
    public static PhotoSaveConfig instance = null;
    private Context context = null;
    private List<String> history = null;
    private List<String> pending = null;
    private int position = 0;
    private String initialPath = null;

    public String getInitialPath() {
        return initialPath;
    }

    public String getCurrentPath() {
        // Null when position lies outside the history.
        if(position >= 0 && position < history.size()){
            return history.get(position);
        }
        return null;
    }

    public String getNextPath(){
        // Returns the path for the next result: a redo entry after position is reused, otherwise
        // the first pool path is moved onto the end of history. With the pool empty, position 0 or
        // 1 gives null; beyond that, the oldest cached entry history[1] moves to the end and
        // position drops by one to stay on the same entry. Example: [init, c0..c4] at position 5
        // becomes [init, c1, c2, c3, c4, c0] at position 4, returning c0.
        if(position >= 0 && position < history.size()-1) return history.get(position+1);
        if(pending.size() > 0){
            String rt = pending.get(0);
            history.add(pending.get(0));
            pending.remove(0);
            return rt;
        }
        if(position == 0 || position == 1) return null;
        String rt = history.get(1);
        history.add(history.get(1));
        history.remove(1);
        position--;
        return rt;
    }

    /**
     * Advances onto the entry after position, if one exists, and moves every later entry back to
     * the pool. Example: [init, c0, c1, c2] at position 1 becomes [init, c0, c1] at position 2,
     * with c2 pending; at the last entry nothing changes.
     */
    public void moveForward(){
        int i;
        if(position >= 0 && position < history.size()-1){
            position++;
            for(i = position+1;i < history.size();i++){
                this.pending.add(history.get(i));
            }

            while(position+1 < history.size()){
                history.remove(position + 1);
            }
        }
    }
    /**
     * 构造函数
     * @param context 上下文
     * @param initialPath 初始路径
     */
    public PhotoSaveConfig(final Context context, final String initialPath){
        String prefix = null;
        int i;

        this.context = context;

        // initialPath must be non-null, since new String(null) throws a NullPointerException.
        this.initialPath = new String(initialPath);
        history = new ArrayList<String>();
        pending=  new ArrayList<String>();

        history.add(this.initialPath);
        position = 0;

        prefix = ImageUtils.getAppPhotoDir();
        // Five pool names, beauty_camera_cache_path_0 to _4, under the app photo directory; their
        // files need not exist yet.
        for(i = 0;i < 5;i++){
            pending.add(prefix +  "beauty_camera_cache_path_" + i);
        }
    }
    /**
     * 前进
     */
    public void goForward(){
        if(this.canGoForward()){
            // Redo and undo only move position; every entry stays in history.
            position++;
        }
    }
    /**
     * 后退
     */
    public void goBack(){
        if(this.canGoBack()) {
            position--;
        }
    }
    /**
     * 能否前进
     */
    public boolean canGoForward(){
        return (history.size() > 1 && position < history.size() - 1);
    }
    /**
     * 能否后退
     */
    public boolean canGoBack(){
        return (history.size() > 1 && position > 0);
    }

    public boolean isNotAtStart(){
        // True when past the initial entry of a chain longer than one.
        if(history.size() > 1 && position != 0){
            return true;
        }
        return false;
    }
    /**
     * 删除缓存文件
     */
    public void deleteFiles(){
        int i;
        // Starts at 1 so the initial photo is never deleted; each failure is printed and the loop
        // continues.
        for(i = 1;i < history.size();i++){
            try {
                ImageUtils.deleteImage(this.context, history.get(i));
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Pool paths are deleted too, whether or not a file was ever written to them.
        for(i = 0;i < pending.size();i++){
            try {
                ImageUtils.deleteImage(this.context, pending.get(i));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
