// Stand-in for the game's HTTPS file server (the host named in assets/private-server.json).
// Serves the pack, the update manifest and the update archive from this folder; see README.md.
package local.conquer.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** {@code FileServer.start()} / {@code FileServer.stop()}: https://localhost:19954, in-process. */
public final class FileServer {
    public static final int PORT=19954;
    private static final char[] PASS="localhost".toCharArray();
    private static final Pattern FILE=Pattern.compile("/[\\w.-]+\\.(zip|json)"),RANGE=Pattern.compile("bytes=(\\d+)-");
    /** One line per request served, "GET /path status", in order. */
    public static final List<String> requests=Collections.synchronizedList(new ArrayList<String>());
    private static HttpsServer server;
    private static ExecutorService pool;

    private FileServer(){}

    public static synchronized void start()throws Exception{
        if(server!=null)return;
        KeyStore ks=KeyStore.getInstance("PKCS12");
        try(InputStream in=FileServer.class.getResourceAsStream("localhost.p12")){ks.load(in,PASS);}
        KeyManagerFactory kmf=KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());kmf.init(ks,PASS);
        SSLContext ssl=SSLContext.getInstance("TLS");ssl.init(kmf.getKeyManagers(),null,null);
        HttpsServer s=HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),PORT),0);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.createContext("/",FileServer::serve);
        pool=Executors.newCachedThreadPool(r->{Thread t=new Thread(r,"FileServer");t.setDaemon(true);return t;});
        s.setExecutor(pool);s.start();server=s;
    }

    public static synchronized void stop(){
        if(server==null)return;
        server.stop(0);pool.shutdownNow();server=null;
    }

    /** The bytes of a file this server serves (tests compare against them). */
    public static byte[] file(String name)throws IOException{
        try(InputStream in=FileServer.class.getResourceAsStream(name)){
            if(in==null)return null;
            ByteArrayOutputStream b=new ByteArrayOutputStream();byte[] d=new byte[8192];int r;while((r=in.read(d))!=-1)b.write(d,0,r);return b.toByteArray();
        }
    }

    private static void serve(HttpExchange x)throws IOException{
        try{
            String path=x.getRequestURI().getPath();
            byte[] body="GET".equals(x.getRequestMethod())&&FILE.matcher(path).matches()?file(path.substring(1)):null;
            int status=200,from=0;
            if(body==null)status=404;
            else{
                String range=x.getRequestHeaders().getFirst("Range");Matcher m=range==null?null:RANGE.matcher(range);
                if(m!=null&&m.matches()){
                    long want=Long.parseLong(m.group(1));
                    if(want>=body.length){status=416;x.getResponseHeaders().set("Content-Range","bytes */"+body.length);}
                    else{status=206;from=(int)want;x.getResponseHeaders().set("Content-Range","bytes "+from+"-"+(body.length-1)+"/"+body.length);}
                }
                x.getResponseHeaders().set("Accept-Ranges","bytes");
                x.getResponseHeaders().set("Content-Type",path.endsWith(".json")?"application/json":"application/zip");
            }
            requests.add(x.getRequestMethod()+" "+path+" "+status);
            if(status>=400){x.sendResponseHeaders(status,-1);return;}
            x.sendResponseHeaders(status,body.length-from);
            try(OutputStream out=x.getResponseBody()){out.write(body,from,body.length-from);}
        }finally{x.close();}
    }
}
