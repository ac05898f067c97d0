/*
 * Plays a bundled MIDI resource through MMAPI, keeping one Player and its input stream at a time.
 * playMidi fixes the content type and calls load. load restarts the current player when the path
 * is unchanged; otherwise it releases the old resources and builds a new player with createPlayer,
 * which also starts it. release closes everything and forgets the path. start, stop and getState
 * act on the current player, so they need a successful load first.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MidiPlayer
{   
    /**
     * Path of the loaded resource. It is null when nothing is loaded or the last creation failed.
     */
    String		resourcePath = null;           
    String		contentType;                   
    int			loopCount;                      

    Player		player = null;              	
    InputStream	stream = null;                    

    
    // 创建播放器
    // @param loop	循环次数,-1为持续播放,1为播放一次
    
    public MidiPlayer(int loop)
    {                                                                 
      loopCount = loop;
    }

    
    // 播放给定的midi文件
    // @param path  mid文件的路径
        
    public void playMidi(String path)
    {
    	contentType = "audio/midi";
        load(path);
    }

    
    //　装载新地址                                                                                     
    
    protected synchronized void load(String path)
    {
        if (resourcePath != null) 
        {               	  
            // For the same path, the existing player is started again rather than reopened.
            if (resourcePath.equals(path))
            {
                start(); 
            }
            else
            {
                release();          
                resourcePath = path;
                createPlayer();
            }
        } 
        else
        {
            release();           
            resourcePath = path;
            createPlayer();
        }
    }

    
    // 释放所有使用过的资源

    protected void release()
    {                          
        if (player != null) 
        {                              
            // The player is closed before its source stream.
            player.close();                                          
            player = null;          
        }        

        if (stream != null) 
        {                      
            try { stream.close(); } catch (Exception ex) {}        
            stream = null;        
        }                                                               

        // Cleared so that a later load of the same path creates a new player instead of calling
        // start on a closed one.
        resourcePath = null;        
    }

    
    //　关闭播放器并释放资源    
        
    public void close()
    {
        release();
    }

    
    //　开始播放
         
    public void start()
    {
        try 
        {
        	player.start();
        } catch (MediaException ex) 
        {
        	ex.printStackTrace();
        }
    }

    
    //　停止播放器

    public void stop()
    {
        try 
        {
        	player.stop();
        } catch (MediaException ex) 
        {
        	ex.printStackTrace();
        }
    }

    
    // 获得播放器的状态
    
    public int getState()
    {
    	return player.getState();
    }
    
    
    // 创建实际的播放器并开始播放,出错时打印异常

    public void createPlayer() 
    {   
    	// Callers run release first, because the old player is dropped here without being closed.
    	player = null;    	    	
    	if(resourcePath!=null)
        {
            try
            {
                stream = getClass().getResourceAsStream(resourcePath);
                player = Manager.createPlayer(stream, contentType);
                // Realizing first makes the volume control available.
                player.realize();

                if(!resourcePath.endsWith("mmf"))
                {
                    VolumeControl vc =(VolumeControl)((Controllable)player).getControl("VolumeControl");
                    vc.setLevel(100);
                }
                // setLoopCount must come before start, since MMAPI rejects it on a started player.
                player.setLoopCount(loopCount);
                player.start();
              } catch (IOException ioe) 
              {
            	  ioe.printStackTrace();
            	  // A failure releases everything and leaves player null.
            	  release();
              } catch (MediaException me) 
              {
            	  me.printStackTrace();
            	  release();
              }
        }    		        
    }
    
    
}
