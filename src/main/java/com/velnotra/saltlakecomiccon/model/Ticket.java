package com.velnotra.saltlakecomiccon.model;

import android.graphics.Bitmap;

/**
 * A pass: its QR image and the file it is kept in (no comma, since the list file joins names
 * with commas).
 */
public class Ticket {

    private Bitmap qrImage;
    private String filename;

    public Ticket(Bitmap qrImage)
    {
        // Two tickets made in the same millisecond get the same file name.
        this(qrImage, "ticket_" + System.currentTimeMillis() + ".png");
    }

    public Ticket(Bitmap qrImage, String filename)
    {
        this.qrImage = qrImage;
        // The comma rule is up to the caller. Any name is accepted here.
        this.filename = filename;
    }

    public String getFilename()
    {
        return filename;
    }

    public Bitmap getQRImage()
    {
        return qrImage;
    }
}
