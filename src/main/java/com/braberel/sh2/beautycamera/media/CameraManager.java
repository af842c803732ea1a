/*
 * Hands out cache file paths from two pools of two fixed names each, one for system-camera
 * captures and one for effect results, through a process-wide instance. A get call returns the
 * first pool path that has no file on disk; when both files exist, it deletes the whole pool and
 * returns the first free path. The clear-except and contains calls let callers keep one file while
 * discarding the rest, or check that a path belongs to a pool.
 */
package com.braberel.sh2.beautycamera.media;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class CameraManager {
    public static CameraManager instance = null;
    private Context context = null;
    private List<String> systemCachePaths;
    private List<String> effectCachePaths;

    public CameraManager(Context context){
        this.context = context;
        systemCachePaths = new ArrayList<>();
        systemCachePaths.add(ImageUtils.getAppPhotoPath("cache_system_camera_1.jpg"));
        systemCachePaths.add(ImageUtils.getAppPhotoPath("cache_system_camera_2.jpg"));
        effectCachePaths = new ArrayList<>();
        effectCachePaths.add(ImageUtils.getAppPhotoPath("cache_effect_camera_1.jpg"));
        effectCachePaths.add(ImageUtils.getAppPhotoPath("cache_effect_camera_2.jpg"));
    }

    /**
     * Creates the instance on the first call; later calls return it and ignore their context.
     */
    public static CameraManager getInstance(final Context context){
        if(instance == null){
            instance = new CameraManager(context);
        }
        return instance;
    }

    /**
     * After release, the next getInstance builds fresh path lists.
     */
    public static void release(){
        if (instance != null){
            instance.clear();
            instance = null;
        }
    }

    /**
     * Nulls both lists, after which the get calls return null, the clear calls do nothing and the
     * contains calls return false.
     */
    public void clear(){
        if (systemCachePaths != null){
            systemCachePaths.clear();
            systemCachePaths = null;
        }
        if (effectCachePaths != null){
            effectCachePaths.clear();
            effectCachePaths = null;
        }
    }

    /**
     * Example: if cache_system_camera_1.jpg exists and _2 does not, returns _2; if both exist,
     * both are deleted and the first path then found free is returned, normally _1.
     */
    public String getSystemCachePath(){
        String path = getFirstUnexistsPath(systemCachePaths);
        if (path == null){
            clearSystemCacheExcept(null);
            path = getFirstUnexistsPath(systemCachePaths);
        }
        return path;
    }

    /**
     * Same rotation as getSystemCachePath, over the effect pool.
     */
    public String getEffectCachePath(){
        String path = getFirstUnexistsPath(effectCachePaths);
        if (path == null){
            clearEffectCacheExcept(null);
            path = getFirstUnexistsPath(effectCachePaths);
        }
        return path;
    }

    public void clearSystemCacheExcept(final String path){
        clearCacheExcept(systemCachePaths, path);
    }

    public void clearEffectCacheExcept(final String path){
        clearCacheExcept(effectCachePaths, path);
    }

    public boolean containsSystemCache(final String path){
        return containsPath(systemCachePaths, path);
    }

    public boolean containsEffectCache(final String path){
        return containsPath(effectCachePaths, path);
    }

    private String getFirstUnexistsPath(final List<String> paths){
        if (paths == null) return null;
        for (String p : paths){
            if (!ImageUtils.fileExists(p)){
                return p;
            }
        }
        return null;
    }

    /**
     * Deletes every pool file except the one equal to path; a null path deletes them all.
     */
    private void clearCacheExcept(final List<String> paths, final String path){
        if (paths == null) return;
        for (String p : paths){
            if (path != null && path.equals(p)){
                continue;
            }
            ImageUtils.deleteImage(context, p);
        }
    }

    /**
     * False for a null path or a null list; matching is exact string equality.
     */
    public boolean containsPath(final List<String> paths, final String path){
        if (path == null) return false;
        if (paths == null) return false;
        for (String p : paths){
            if (p.equals(path)){
                return true;
            }
        }
        return false;
    }
}
