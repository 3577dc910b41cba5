/*
 * Turns byte counts into a percentage clamped to 0–100, or 100 when total is zero or less, and a
 * pt-BR progress message in MB.
 */
package local.conquer.bootstrap;

import java.util.Locale;

final class DownloadProgress{
    static int percent(long done,long total){return total<=0?100:(int)Math.max(0,Math.min(100,done*100/total));}
    static String text(long done,long total){return String.format(Locale.forLanguageTag("pt-BR"),
        "Baixando atualização…\n%.2f MB de %.2f MB — %d%%",Math.max(0,done)/1e6,total/1e6,percent(done,total));}
}
