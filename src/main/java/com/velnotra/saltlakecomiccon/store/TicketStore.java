/*
 * Keeps the user's tickets, each a QR bitmap with a file name, in one process-wide list that
 * mirrors disk. Each ticket's image lives in its own file, and ticket_list.txt holds the
 * comma-joined file names in list order. Adding or removing a ticket rewrites that index after
 * touching the image file. Loading reads the index back, skipping any name whose file is missing
 * or does not decode as a bitmap.
 */
package com.velnotra.saltlakecomiccon.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.velnotra.saltlakecomiccon.model.Ticket;
import com.velnotra.saltlakecomiccon.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class TicketStore {

    private static TicketStore instance = null;

    private List<Ticket> tickets;

    public static TicketStore getInstance(Context context) {
        if (instance == null) {
            instance = new TicketStore(context);
        }
        return instance;
    }

    private TicketStore(Context context) {
        loadTicketsFromDisk(context);
    }

    public void addTicket(Ticket ticket, Context context) {
        tickets.add(ticket);
        writeTicketToDisk(ticket, context);
        writeTicketListToDisk(context);
    }

    public void removeTicket(int position, Context context) {
        // position indexes the in-memory list, which follows the index file's order. The image
        // file is deleted before the entry is dropped and the index rewritten.
        Ticket ticket = tickets.get(position);
        FileUtil.deleteFile(ticket.getFilename(), context);
        tickets.remove(position);
        writeTicketListToDisk(context);
    }

    private void writeTicketListToDisk(Context context) {
        String tlstring = null;
        for(Ticket ticket: tickets) {
            // Builds, for example, t1.png,t2.png for two tickets. An empty list leaves tlstring
            // null, and the index file is then deleted rather than written empty.
            if(tlstring == null) {
                tlstring = ticket.getFilename();
            } else {
                tlstring += "," + ticket.getFilename();
            }
        }
        if(tlstring == null) {
            FileUtil.deleteFile("ticket_list.txt", context);
        } else {
            FileUtil.writeStringToDisk("ticket_list.txt", context, tlstring);
        }
    }

    private void loadTicketsFromDisk(Context context) {
        this.tickets = new ArrayList<Ticket>();
        String ticketList = FileUtil.readStringFileFromDisk("ticket_list.txt", context);
        if(ticketList == null) {
            return;
        }
        String[] filenames = ticketList.split(",");
        for(String fname: filenames) {
            byte[] bitmapBytes = FileUtil.readBytesFromFile(fname, context);
            if(bitmapBytes != null) {
                Bitmap qrImage = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
                if(qrImage != null) {
                    Ticket ticket = new Ticket(qrImage, fname);
                    this.tickets.add(ticket);
                }
            }
        }
    }

    private void writeTicketToDisk(Ticket ticket, Context context) {
        FileUtil.writeBitmapToDisk(ticket.getFilename(), context, ticket.getQRImage());
    }

    public List<Ticket> getTickets() {
        return tickets;
    }

    public void setTickets(List<Ticket> tickets) {
        // Replaces the list in memory only; nothing is written until the next add or remove.
        this.tickets = tickets;
    }

    @SuppressLint("NewApi")
    public boolean containsTicket(Bitmap qrCode) {
        // Bitmap.sameAs needs API 12, so older devices always report no match. sameAs compares
        // size, configuration and pixel data.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            return false;
        }
        for(Ticket ticket: tickets) {
            if(ticket.getQRImage().sameAs(qrCode)) {
                return true;
            }
        }
        return false;
    }
}
