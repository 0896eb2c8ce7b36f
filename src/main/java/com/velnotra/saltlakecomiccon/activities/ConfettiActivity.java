/*
 * Celebration screen that shows a message from the launching intent over a confetti animation
 * drawn by a WebView, with a close button that finishes it. The static intent(Context, String)
 * helper puts the message under the "message" extra, which onCreate reads into the text view. The
 * confetti is an inline HTML page whose script adds a small, randomly colored, sized and placed
 * square every 10 ms. CSS animates each square falling and spinning, and the script removes it
 * after two seconds.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.R;

public class ConfettiActivity extends AppCompatActivity implements View.OnClickListener {

    TextView tv;
    Button close;

    String message;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confetti);

        WebView webView = (WebView) findViewById(R.id.webview);
        tv = (TextView) findViewById(R.id.trophy_message);

        // The extra is written by intent(Context, String) under the same key.
        message = getIntent().getStringExtra("message");
        Log.i("GROWTIXDEBUG",message);

        tv.setText(message);

        // JavaScript must be on for the confetti script to run; the WebView itself is transparent,
        // but the page paints a black body.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);


        close = (Button)findViewById(R.id.trophy_close);
        close.setOnClickListener(this);

        // Each div is one confetti piece: CSS places it at top -15px, the floating keyframes carry
        // it to top 100%, and rotating flips it every 0.5 s. Every 10 ms the script raises inc and
        // adds div 'paper'+inc with one of seven color classes. It gets a fall time from 1.5 to
        // 2.5 s, a side of 6 to 12 px (7+r-2, r from 1 to 7) and a left offset of 1 to 100
        // percent, and its removal is scheduled for 2 s later. About 200 pieces (2000 ms / 10 ms)
        // exist at once.
        webView.loadDataWithBaseURL(null,
                "<html>" +
                        "<head>" +
                        "<meta charset=\"UTF-8\"> " +
                        "<style>" +
                        "html, body { " +
                        "margin: 0; " +
                        "padding: 0; " +
                        "width: 100%; " +
                        "height: 100%; " +
                        "overflow: hidden; " +
                        "background-color: #000000;" +
                        " }" +
                        " div{ " +
                        "width: 10px; " +
                        "height: 10px; " +
                        "position: fixed; " +
                        "top: -15px; " +
                        "box-shadow: 0px 0px 2px #444; " +
                        "-webkit-animation: floating 2s ease-in, rotating .5s ease-in-out infinite; " +
                        "} " +
                        ".paper1{ " +
                        "background: #e83415; " +
                        "} " +
                        ".paper2{ " +
                        "background: GreenYellow; " +
                        "} " +
                        ".paper3{ " +
                        "background: #01dcf5; " +
                        "} " +
                        ".paper4{ " +
                        "background: yellow; " +
                        "} " +
                        ".paper5{ " +
                        "background: orange; " +
                        "} " +
                        ".paper6{ " +
                        "background: #11D; " +
                        "} " +
                        ".paper7{ " +
                        "background: Fuchsia; " +
                        "} " +
                        "@-webkit-keyframes floating{ " +
                        "from {top: -15px} " +
                        "to {top: 100%} " +
                        "} " +
                        "@-keyframes floating{ " +
                        "from {top: 0px} " +
                        "to {top: 1000px} " +
                        "} " +
                        "@-webkit-keyframes rotating{ " +
                        "0% {transform: rotateZ(0deg) rotateX(0deg);} " +
                        "50% {transform: rotateZ(45deg) rotateX(180deg);} " +
                        "100% {transform: rotateZ(0deg) rotateX(360deg);} " +
                        "} " +
                        "</style>" +
                        "</head><body> " +
                        "<script> " +
                        "var inc = 1; " +
                        "function _(id){ return document.getElementById(id); } " +
                        "function reset(v){ document.body.innerHTML = ''; inc = 1; } " +
                        "function clearnode(node){ " +
                        "setTimeout(function(){ " +
                        "_(node).parentNode.removeChild(_(node)); " +
                        "}, 1000*2); " +
                        "} " +
                        "setInterval(function(){ " +
                        "if (inc < 999999999999999) inc++; else reset(inc); " +
                        "var div = document.createElement('div'); " +
                        "let temp = Math.floor((Math.random() * 7) + 1 ); " +
                        "div.id = 'paper'+inc; " +
                        "div.style.webkitAnimationDuration = (Math.random()*1+1.5)+'s, 0.5s'; " +
                        "div.style.height = eval(7*1+Math.floor((Math.random() * 7) + 1 )-2)+'px'; " +
                        "div.style.width = div.style.height; " +
                        "div.className = 'paper paper'+temp; " +
                        "div.style.left = Math.floor((Math.random() * 100) + 1)+'%'; " +
                        "document.body.append(div); " +
                        "clearnode(div.id); " +
                        "}, 10); " +
                        "</script>" +
                        " </body></html>"
                ,"text/html","UTF-8",null);
    }

    /**
     * Only the close button is registered with this listener.
     */
    @Override
    public void onClick(View v) {
        if (v == close){
            finish();
        }
    }


    /**
     * This is a convenience method to get an Intent to this Activity.
     * @param context The current context that can launch this activity.
     * @return The particular Intent to launch this Activity.
     * @param message Message to display
     */
    public static Intent intent(Context context, String message) {
        // The extra key has to match the one onCreate reads.
        Intent intent = new Intent(context, ConfettiActivity.class);
        intent.putExtra("message",message);
        return intent;
    }
}
