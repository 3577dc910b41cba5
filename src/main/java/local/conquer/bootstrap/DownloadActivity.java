/*
 * On first run this activity downloads a resource zip from the host named in a bundled JSON asset.
 * It checks the zip's SHA-256 against a bundled manifest, unpacks it under app external storage
 * and writes a marker file holding that hash. Later runs with a matching marker go straight to
 * checkUpdates, which hands control to UpdateEngine; launch then opens the game activity once and
 * closes this one. The heavy work runs on a thread started by start, guarded by working, and
 * reports text and percent through update. Every connection goes through openPath, which accepts
 * the server only if its leaf certificate's SHA-256 matches the pin from the endpoint JSON.
 */
package local.conquer.bootstrap;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

public class DownloadActivity extends Activity {
    /**
     * The MARKER file's first line holds the manifest sha256, written only after a full extract; a
     * match means preparation is already done.
     */
    private static final String TAG="LegendsUpdate",MANIFEST="resources-info.json",ENDPOINT="private-server.json",MARKER=".legends-pack-v1";
    private static final String ARCHIVE="legends-resources-v1.zip";

    TextView status;ProgressBar progress;Button button;
    File root;JSONObject pack,endpoint;
    /**
     * Set by start. A failure resets it, but after success it stays true, so the back button stays
     * blocked.
     */
    volatile boolean working=false;
    private boolean launched=false;
    private boolean closed=false;
    /**
     * Shared by download and extract to limit UI updates to one every 500 ms.
     */
    long lastUpdate=0;
    int gold=Color.rgb(221,177,67);

    @Override public void onCreate(Bundle s){
        super.onCreate(s);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // p is 20 dp in pixels, for example 60 px at density 3.0. It is reused for padding, corner
        // radius and margins.
        int p=(int)(20*getResources().getDisplayMetrics().density);LinearLayout l=new LinearLayout(this);l.setOrientation(LinearLayout.VERTICAL);l.setGravity(Gravity.CENTER);l.setPadding(p,p,p,p);
        GradientDrawable card=new GradientDrawable();card.setColor(Color.argb(215,8,8,8));card.setCornerRadius(p);card.setStroke(2,gold);l.setBackground(card);
        FrameLayout frame=new FrameLayout(this);frame.setBackgroundColor(Color.BLACK);
        ImageView art=new ImageView(this);art.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A missing background only logs a warning; setup continues with an empty image.
        try(InputStream in=getAssets().open("update-background.png")){art.setImageDrawable(Drawable.createFromStream(in,null));}catch(IOException e){Log.w(TAG,"Background unavailable",e);}
        frame.addView(art,new FrameLayout.LayoutParams(-1,-1));
        TextView title=new TextView(this);title.setText("LegendsReturn");title.setTextColor(gold);title.setTextSize(30);title.setGravity(Gravity.CENTER);l.addView(title);
        status=new TextView(this);status.setTextColor(Color.WHITE);status.setTextSize(17);status.setPadding(0,40,0,30);status.setGravity(Gravity.CENTER);l.addView(status);
        progress=new ProgressBar(this,null,android.R.attr.progressBarStyleHorizontal);progress.setMax(100);l.addView(progress,new LinearLayout.LayoutParams(-1,24));
        button=new Button(this);button.setText("Baixar e preparar o jogo");button.setTextColor(Color.BLACK);button.setBackgroundTintList(ColorStateList.valueOf(gold));
        LinearLayout.LayoutParams bp=new LinearLayout.LayoutParams(-1,-2);bp.topMargin=20;l.addView(button,bp);
        FrameLayout.LayoutParams panelParams=new FrameLayout.LayoutParams(-1,-2,Gravity.BOTTOM);
        panelParams.setMargins(p,p,p,p*2);
        frame.addView(l,panelParams);
        setContentView(frame);
        // getExternalFilesDir returns null when shared storage is unavailable. The catch below
        // then shows the message and disables the button.
        try{root=getExternalFilesDir(null);if(root==null)throw new IOException("Armazenamento indisponível");
            pack=asset(MANIFEST);endpoint=asset(ENDPOINT);File marker=new File(root,MARKER);
            // The marker's first line must equal the manifest hash, so a new manifest hash forces
            // a fresh download. The size shown divides bytes by 1e9; for example, 3,450,000,000
            // shows as 3.45 GB.
            if(marker.exists()&&text(marker).equals(pack.getString("sha256")))checkUpdates();
            else{status.setText(String.format(Locale.US,"Preparação inicial\nDownload de %.2f GB.\nUse Wi-Fi e mantenha esta tela aberta.\nSão necessários cerca de 7 GB livres.",pack.getLong("bytes")/1e9));button.setOnClickListener(new View.OnClickListener(){@Override public void onClick(View v){start();}});}
        }catch(Exception e){status.setText("Não foi possível preparar: "+e.getMessage());button.setEnabled(false);}
    }

    /**
     * Reads the whole asset as UTF-8 and parses it as one JSON object; a missing asset or bad JSON
     * throws to onCreate's catch.
     */
    JSONObject asset(String n)throws Exception{ByteArrayOutputStream b=new ByteArrayOutputStream();try(InputStream in=getAssets().open(n)){byte[] d=new byte[4096];int r;while((r=in.read(d))!=-1)b.write(d,0,r);}return new JSONObject(b.toString("UTF-8"));}
    /**
     * Returns only the first line of the file.
     */
    String text(File f)throws IOException{try(BufferedReader r=new BufferedReader(new FileReader(f))){return r.readLine();}}
    /**
     * Posted to the UI thread because download and extract call it from the worker thread.
     */
    void update(final String s,final int p){runOnUiThread(new Runnable(){@Override public void run(){status.setText(s);progress.setProgress(p);}});}
    /**
     * The working check ignores repeated taps. Any exception on the thread resets working, shows
     * the error and turns the button into a retry. The partial archive is kept so the next try
     * resumes.
     */
    void start(){if(working)return;working=true;button.setEnabled(false);new Thread(new Runnable(){@Override public void run(){try{
        File file=new File(root,ARCHIVE);long total=pack.getLong("bytes"),out=pack.getLong("unpacked_bytes");
        // Needed space is the unpacked size, plus what is left to download, plus a
        // 300,000,000-byte margin. For example, total 3e9 with 1e9 already on disk and unpacked
        // 3.5e9 needs 5.8e9 bytes.
        long need=out+Math.max(0,total-file.length())+300000000L;if(root.getUsableSpace()<need)throw new IOException("Espaço insuficiente. Libere cerca de 7 GB e tente novamente.");
        // Hashes the whole archive, whether it was resumed or downloaded fresh.
        download(file,total);update("Conferindo os arquivos…",100);MessageDigest md=MessageDigest.getInstance("SHA-256");
        try(InputStream in=new BufferedInputStream(new FileInputStream(file))){byte[] d=new byte[131072];int r;while((r=in.read(d))!=-1)md.update(d,0,r);}
        // On a mismatch the archive is deleted, so the retry starts from zero instead of resuming
        // corrupt data.
        if(!hex(md.digest()).equals(pack.getString("sha256"))){file.delete();throw new IOException("Download incompleto. Toque para baixar novamente.");}
        // The marker is written only after a full extract, then the archive is deleted. If the
        // process stops before the marker exists, the next run finds the full archive, skips the
        // download and extracts again.
        extract(file,out);try(FileWriter marker=new FileWriter(new File(root,MARKER))){marker.write(pack.getString("sha256"));}file.delete();
        runOnUiThread(new Runnable(){@Override public void run(){checkUpdates();}});
    }catch(final Exception e){Log.e("LegendsDownload","Preparation failed",e);runOnUiThread(new Runnable(){@Override public void run(){working=false;status.setText("Preparação interrompida: "+e.getMessage()+"\nO download pode ser retomado.");button.setText("Tentar novamente");button.setEnabled(true);}});}}},"LegendsDownload").start();}

    /**
     * Lowercase two-digit hex; x&255 turns a negative byte into 0–255, so -1 becomes "ff". Both
     * pin and sha256 must be lowercase hex to match.
     */
    static String hex(byte[]b){StringBuilder s=new StringBuilder();for(byte x:b)s.append(String.format(Locale.US,"%02x",x&255));return s.toString();}
    HttpsURLConnection open(long start)throws Exception{return openPath("/resources-v1.zip",start);}
    /**
     * Replaces platform trust for this connection. The server is accepted only when its first
     * certificate hashes to tls_pin and is within its validity dates; the rest of the chain is not
     * examined.
     */
    HttpsURLConnection openPath(String path,long start)throws Exception{final String pin=endpoint.getString("tls_pin");SSLContext c=SSLContext.getInstance("TLS");c.init(null,new TrustManager[]{new X509TrustManager(){
        // This connection never presents client certificates, so any client check fails.
        @Override public void checkClientTrusted(X509Certificate[] chain,String s)throws CertificateException{throw new CertificateException("Unsupported");}
        @Override public void checkServerTrusted(X509Certificate[] chain,String s)throws CertificateException{try{if(chain.length==0||!hex(MessageDigest.getInstance("SHA-256").digest(chain[0].getEncoded())).equals(pin))throw new CertificateException("Certificado diferente do esperado");chain[0].checkValidity();}catch(GeneralSecurityException e){throw new CertificateException(e);}}
        @Override public X509Certificate[] getAcceptedIssuers(){return new X509Certificate[0];}}},new SecureRandom());
        HttpsURLConnection con=(HttpsURLConnection)new URL("https://"+endpoint.getString("host")+":19954"+path).openConnection();con.setSSLSocketFactory(c.getSocketFactory());
        // Repeats the pin check on the session's peer certificate and requires the exact host
        // string from the JSON. Any exception counts as a rejection.
        con.setHostnameVerifier(new HostnameVerifier(){@Override public boolean verify(String host,SSLSession ss){try{return host.equals(endpoint.getString("host"))&&hex(MessageDigest.getInstance("SHA-256").digest(ss.getPeerCertificates()[0].getEncoded())).equals(pin);}catch(Exception e){return false;}}});
        // Redirects are off, so only the pinned host answers. Range is sent only when resuming and
        // asks for everything from start to the end.
        con.setConnectTimeout(15000);con.setReadTimeout(60000);con.setInstanceFollowRedirects(false);if(start>0)con.setRequestProperty("Range","bytes="+start+"-");return con;
    }

    void download(File f,long total)throws Exception{
        // A file of exactly the expected size counts as already downloaded. A file longer than
        // expected is deleted and downloaded again. Otherwise its length is the resume offset.
        if(f.length()==total)return;if(f.length()>total&&!f.delete())throw new IOException("Não foi possível reiniciar o download");long start=f.length();HttpsURLConnection con=open(start);
        try{int code=con.getResponseCode();if(code!=HttpURLConnection.HTTP_OK&&code!=HttpURLConnection.HTTP_PARTIAL)throw new IOException("Servidor de arquivos: "+code);
            // A 200 reply carries the whole file, so start goes back to 0 and the file is
            // overwritten rather than appended. A 206 reply must echo the offset, for example
            // "bytes 1048576-" for start 1048576.
            if(code==HttpURLConnection.HTTP_OK)start=0;else if(!con.getHeaderField("Content-Range").startsWith("bytes "+start+"-"))throw new IOException("Resposta inválida ao retomar");
            long done=start;
            // done counts bytes in the file and may never exceed total. For example, 1.5e9 of 3e9
            // shows 50 percent.
            try(InputStream in=new BufferedInputStream(con.getInputStream());OutputStream out=new BufferedOutputStream(new FileOutputStream(f,start>0))){byte[] b=new byte[131072];int r;while((r=in.read(b))!=-1){done+=r;if(done>total)throw new IOException("Tamanho inesperado");out.write(b,0,r);long now=System.currentTimeMillis();if(now-lastUpdate>500){lastUpdate=now;update(String.format(Locale.US,"Baixando recursos: %.0f / %.0f MB",done/1e6,total/1e6),(int)(done*100/total));}}}
            // A stream that ends before total bytes means the connection dropped; the partial file
            // stays for resuming.
            if(done!=total)throw new IOException("Conexão interrompida");
        }finally{con.disconnect();}
    }

    void extract(File f,long total)throws Exception{
        File game=new File(root,".ConquerOnline");if(!game.exists()&&!game.mkdirs())throw new IOException("Não foi possível criar a pasta do jogo");
        // The trailing separator stops a sibling folder whose name only begins with the game
        // folder's name from passing the prefix check.
        int files=0;long done=0;byte[] buffer=new byte[131072];String base=game.getCanonicalPath()+File.separator;
        try(ZipInputStream z=new ZipInputStream(new BufferedInputStream(new FileInputStream(f)))){ZipEntry e;while((e=z.getNextEntry())!=null){File out=new File(game,e.getName());
            // Recusa entradas cujo caminho sai da pasta do jogo.
            if(!out.getCanonicalPath().startsWith(base))throw new IOException("Caminho inválido no pacote");
            if(e.isDirectory())out.mkdirs();else{File parent=out.getParentFile();if(!parent.isDirectory()&&!parent.mkdirs())throw new IOException("Não foi possível criar uma pasta");
                // Each entry is written to a .lrpart file and renamed into place, so an existing
                // file is replaced only after its new copy is fully written.
                File staged=new File(parent,out.getName()+".lrpart");
                // done sums uncompressed bytes over all entries and must stay within
                // unpacked_bytes.
                try(OutputStream o=new BufferedOutputStream(new FileOutputStream(staged))){int r;while((r=z.read(buffer))!=-1){done+=r;if(done>total)throw new IOException("Pacote maior que o esperado");o.write(buffer,0,r);}}
                // The old file is deleted first, because renameTo may fail when the target exists.
                if(out.exists()&&!out.delete())throw new IOException("Não foi possível atualizar arquivo");
                if(!staged.renameTo(out))throw new IOException("Não foi possível concluir arquivo");files++;long now=System.currentTimeMillis();if(now-lastUpdate>500){lastUpdate=now;update("Preparando o jogo: "+files+" arquivos",(int)(done*100/total));}
                z.closeEntry();}}}
        // Both the byte total and the count of file entries must match the manifest exactly;
        // directories are not counted.
        if(done!=total||files!=pack.getInt("files"))throw new IOException("Pacote incompleto");
    }

    /**
     * Creates a new UpdateEngine on each call.
     */
    void checkUpdates(){new UpdateEngine(this).start();}

    void launch(){
        // Ignores a second launch, or a late call after the activity is finishing, destroyed or
        // closed.
        if(closed||launched||isFinishing()||isDestroyed()){Log.i(TAG,"STALE_LAUNCH_IGNORED");return;}
        launched=true;Log.i(TAG,"GAME_LAUNCH_ONCE");
        Intent i=new Intent();
        // Opens the game activity by class name in this package, then finishes so that Back does
        // not return here.
        i.setClassName(getPackageName(),"com.Tq.CQ2ClientAndroid.CQ2ClientActivity");startActivity(i);finish();
    }
    @Override protected void onDestroy(){closed=true;super.onDestroy();}
    /**
     * Back is ignored while work is running or after it has succeeded.
     */
    @Override public void onBackPressed(){if(!working)super.onBackPressed();}
}
