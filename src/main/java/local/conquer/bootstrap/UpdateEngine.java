package local.conquer.bootstrap;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Runs after the pack is in place. It asks the file server (same pinned connection as the pack)
 * for the update manifest {@code /update.json}:
 * {"version": n, "path": "/update-n.zip", "sha256": "<lowercase hex>", "bytes": size}.
 * When n is greater than the version recorded in {@code .legends-update}, the archive is
 * downloaded (resumed with Range), checked, unpacked over {@code .ConquerOnline}, and only then is
 * n recorded. The game is launched afterwards, or at once when there is nothing newer.
 */
final class UpdateEngine {
    private static final String TAG="LegendsUpdate",RECORD=".legends-update";
    private final DownloadActivity a;

    UpdateEngine(DownloadActivity a){this.a=a;}

    /** Called on the UI thread; the network work runs on its own thread. */
    void start(){
        a.working=true;a.button.setEnabled(false);a.status.setText("Procurando atualizações…");
        new Thread(new Runnable(){@Override public void run(){try{
            check();
            a.runOnUiThread(new Runnable(){@Override public void run(){a.launch();}});
        }catch(final Exception e){Log.e(TAG,"Update failed",e);a.runOnUiThread(new Runnable(){@Override public void run(){fail(e);}});}}},"LegendsUpdateCheck").start();
    }

    private void fail(Exception e){
        a.working=false;a.status.setText("Atualização interrompida: "+e.getMessage()+"\nToque para tentar novamente.");
        a.button.setText("Tentar novamente");a.button.setEnabled(true);
        a.button.setOnClickListener(v->start());
    }

    private void check()throws Exception{
        JSONObject m=manifest();int version=m.getInt("version");File record=new File(a.root,RECORD);
        int local=record.exists()?Integer.parseInt(a.text(record).trim()):0;
        if(version<=local){Log.i(TAG,"No newer update ("+local+")");return;}
        File file=new File(a.root,"legends-update-"+version+".zip");long total=m.getLong("bytes");
        download(file,m.getString("path"),total);
        MessageDigest md=MessageDigest.getInstance("SHA-256");
        try(InputStream in=new BufferedInputStream(new FileInputStream(file))){byte[] d=new byte[131072];int r;while((r=in.read(d))!=-1)md.update(d,0,r);}
        // A bad archive is deleted so that the retry downloads it again from zero.
        if(!DownloadActivity.hex(md.digest()).equals(m.getString("sha256"))){file.delete();throw new IOException("Atualização corrompida");}
        a.update("Aplicando atualização…",100);apply(file);
        try(FileWriter w=new FileWriter(record)){w.write(Integer.toString(version));}
        file.delete();Log.i(TAG,"Update "+version+" applied");
    }

    private JSONObject manifest()throws Exception{
        HttpsURLConnection con=a.openPath("/update.json",0);
        try{int code=con.getResponseCode();if(code!=HttpURLConnection.HTTP_OK)throw new IOException("Servidor de arquivos: "+code);
            ByteArrayOutputStream b=new ByteArrayOutputStream();
            try(InputStream in=con.getInputStream()){byte[] d=new byte[4096];int r;while((r=in.read(d))!=-1)b.write(d,0,r);}
            return new JSONObject(b.toString("UTF-8"));
        }finally{con.disconnect();}
    }

    private void download(File f,String path,long total)throws Exception{
        if(f.length()==total)return;if(f.length()>total&&!f.delete())throw new IOException("Não foi possível reiniciar o download");
        long start=f.length();HttpsURLConnection con=a.openPath(path,start);
        try{int code=con.getResponseCode();if(code!=HttpURLConnection.HTTP_OK&&code!=HttpURLConnection.HTTP_PARTIAL)throw new IOException("Servidor de arquivos: "+code);
            if(code==HttpURLConnection.HTTP_OK)start=0;else if(!String.valueOf(con.getHeaderField("Content-Range")).startsWith("bytes "+start+"-"))throw new IOException("Resposta inválida ao retomar");
            long done=start;a.update(DownloadProgress.text(done,total),DownloadProgress.percent(done,total));
            try(InputStream in=new BufferedInputStream(con.getInputStream());OutputStream out=new BufferedOutputStream(new FileOutputStream(f,start>0))){byte[] b=new byte[131072];int r;while((r=in.read(b))!=-1){done+=r;if(done>total)throw new IOException("Tamanho inesperado");out.write(b,0,r);
                long now=System.currentTimeMillis();if(now-a.lastUpdate>500){a.lastUpdate=now;a.update(DownloadProgress.text(done,total),DownloadProgress.percent(done,total));}}}
            if(done!=total)throw new IOException("Conexão interrompida");
            a.update(DownloadProgress.text(done,total),100);
        }finally{con.disconnect();}
    }

    /** Unpacks over the game folder with the same guard as DownloadActivity.extract. */
    private void apply(File f)throws Exception{
        File game=new File(a.root,".ConquerOnline");if(!game.exists()&&!game.mkdirs())throw new IOException("Não foi possível criar a pasta do jogo");
        String base=game.getCanonicalPath()+File.separator;byte[] buffer=new byte[131072];
        try(ZipInputStream z=new ZipInputStream(new BufferedInputStream(new FileInputStream(f)))){ZipEntry e;while((e=z.getNextEntry())!=null){File out=new File(game,e.getName());
            if(!out.getCanonicalPath().startsWith(base))throw new IOException("Caminho inválido na atualização");
            if(e.isDirectory()){out.mkdirs();continue;}
            File parent=out.getParentFile();if(!parent.isDirectory()&&!parent.mkdirs())throw new IOException("Não foi possível criar uma pasta");
            File staged=new File(parent,out.getName()+".lrpart");
            try(OutputStream o=new BufferedOutputStream(new FileOutputStream(staged))){int r;while((r=z.read(buffer))!=-1)o.write(buffer,0,r);}
            if(out.exists()&&!out.delete())throw new IOException("Não foi possível atualizar arquivo");
            if(!staged.renameTo(out))throw new IOException("Não foi possível concluir arquivo");
            z.closeEntry();}}
    }
}
