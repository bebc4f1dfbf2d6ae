/*
 * Ticket record used as a JSON model, with a fixed 48-byte binary form. getBytes writes that form
 * and parser reads it back: one-byte ids, the session as a letter plus a one-byte number, a 4-byte
 * big-endian start time and serial, a 12-byte UTF-8 name, an 18-byte ISO-8859-1 id number and a
 * one-byte id type. compare re-encodes the record and checks it byte by byte against given data.
 * toString, the CSV methods and the SQL methods render the same fields as text, but each covers a
 * slightly different set of fields.
 */
package com.selvara.okhttp.ticket.model;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class TicketData {

    private short eventId;
    private short venueId;
    /**
     * Expected to be one letter followed by a decimal number, for example "A12", because getBytes
     * splits it that way.
     */
    private String session;
    /**
     * Holds only 32 bits; the Ticket constructor casts a millisecond timestamp down to int.
     */
    private int startingTime;

    private short entry;
    private short gate;
    private short section;
    private short row;
    private short seat;
    
    private int serialNumber;
    
    private String personName;
    private String personIdNumber;
    private short personIdType;

    private String eventName;
    private String venueName;
    private String sessionName;
    
    private String nanogridImagePath;

    private int price;
    
    public TicketData() {
    }


    /**
     * Copies ticket, session, venue and audience values, narrowing ids and seat fields to short.
     * The person name is last name then first name with no separator. The nanogrid image path is
     * copied only when a nanogrid is attached.
     */
    public TicketData(Ticket ticket) {
        this.eventId = (short)ticket.getSession().getEvent().getId().longValue();
        this.session = ticket.getSession().getSerialNumber();
        this.serialNumber = ticket.getSerialNumber().intValue();
        // The long-to-int cast keeps only the low 32 bits of the millisecond value, so the stored
        // number is not the full timestamp.
        this.startingTime = (int)ticket.getSession().getStartingTime().getTime();
        this.venueId = (short)ticket.getSession().getVenue().getId().longValue();
        // Entry and section are converted to their numeric keys through the Venue lookups, then
        // narrowed to short.
        this.entry = (short)Venue.VENUE_ENTRIES.valueOf(ticket.getEntry()).key;
        this.gate = Integer.valueOf(ticket.getGate()).shortValue();
        this.section = (short)Venue.VENUE_SECTIONS.valueOf(ticket.getSection()).key;
        this.row = Integer.valueOf(ticket.getSeatRow()).shortValue();
        this.seat = Integer.valueOf(ticket.getSeatNumber()).shortValue();
        this.personName = ticket.getAudience().getLastName()+ticket.getAudience().getFirstName();
        this.personIdNumber = ticket.getAudience().getIdNumber();
        this.personIdType = ticket.getAudience().getIdType().shortValue();
        this.eventName = ticket.getSession().getEvent().getName();
        this.venueName = ticket.getSession().getVenue().getName();
        this.sessionName = ticket.getSession().getName();
        if (ticket.getNanogrid()!=null) {
        	this.nanogridImagePath = ticket.getNanogrid().getImagePath();
        }
        this.price = ticket.getPrice();
    }


    /**
     * Byte arguments widen with their sign, so a byte of -1 (0xFF) is stored as -1, not 255.
     */
    public TicketData(byte eventId, byte venueId, String session, int time, byte entry, byte gate, byte section, byte seatRow, byte seatNumber, int serialNumber) {
        this.eventId = (short) eventId;
        this.venueId = (short) venueId;
        this.session = session;
        this.startingTime =  time;
        this.entry = (short) entry;
        this.gate = (short) gate;
        this.section = (short) section;
        this.row = (short) seatRow;
        this.seat = (short) seatNumber;
        this.serialNumber = serialNumber;
    }

    public short getEventId() {
        return eventId;
    }

    public void setEventId(short eventId) {
        this.eventId = eventId;
    }

    public short getVenueId() {
        return venueId;
    }

    public void setVenueId(short venueId) {
        this.venueId = venueId;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public int getStartingTime() {
        return startingTime;
    }

    public void setStartingTime(int startingTime) {
        this.startingTime = startingTime;
    }

    public short getEntry() {
        return entry;
    }

    public void setEntry(short entry) {
        this.entry = entry;
    }

    public short getGate() {
        return gate;
    }

    public void setGate(short gate) {
        this.gate = gate;
    }

    public short getSection() {
        return section;
    }

    public void setSection(short section) {
        this.section = section;
    }

    public short getRow() {
        return row;
    }

    public void setRow(short row) {
        this.row = row;
    }

    public short getSeat() {
        return seat;
    }

    public void setSeat(short seat) {
        this.seat = seat;
    }

    public int getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(int serialNumber) {
        this.serialNumber = serialNumber;
    }
    
    public String getPersonName() {
    	return personName;
    }
    public void setPersonName(String personName) {
    	this.personName = personName;
    }

    public String getPersonIdNumber() {
    	return personIdNumber;
    }
    public void setPersonIdNumber(String personIdNumber) {
    	this.personIdNumber = personIdNumber;
    }
    
    public short getPersonIdType() {
    	return personIdType;
    }
    public void setPersonIdType(short personIdType) {
    	this.personIdType = personIdType;
    }
    
    public String getEventName() {
    	return eventName;
    }
    public void setEventName(String eventName) {
    	this.eventName = eventName;
    }

    public String getVenueName() {
    	return venueName;
    }
    public void setVenueName(String venueName) {
    	this.venueName = venueName;
    }

    public String getSessionName() {
    	return sessionName;
    }
    public void setSessionName(String sessionName) {
    	this.sessionName = sessionName;
    }
    public String getNanogridImagePath() {
    	return nanogridImagePath;
    }
    public void setNanogridImagePath(String nanogridImagePath) {
    	this.nanogridImagePath = nanogridImagePath;
    }

    public int getPrice() {
    	return price;
    }

    public void setPrice(int price) {
    	this.price = price;
    }

    /**
     * Builds the 48-byte layout from a zero-filled array. Each short field keeps only its low
     * byte, which is index 3 of a big-endian putInt, so eventId 300 (0x012C) is written as 0x2C.
     * session must be non-null and non-empty, with a numeric part after the first character, or
     * substring or Integer.valueOf throws.
     */
    public byte[] getBytes() throws Exception {
        byte[] bytes = new byte[48];
        bytes[0] = ByteBuffer.allocate(4).putInt((int) eventId).array()[3];
        bytes[1] = ByteBuffer.allocate(4).putInt((int) venueId).array()[3];
        // Byte 2 is the first UTF-8 byte of the session letter and byte 3 is the low byte of the
        // number after it: "A12" gives 'A' and 12.
        bytes[2] = session.substring(0, 1).getBytes("UTF-8")[0];
        bytes[3] = ByteBuffer.allocate(4).putInt(Integer.valueOf(session.substring(1))).array()[3];
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.putInt(startingTime);
        bytes[4] = byteBuffer.array()[0];
        bytes[5] = byteBuffer.array()[1];
        bytes[6] = byteBuffer.array()[2];
        bytes[7] = byteBuffer.array()[3];
        bytes[8] = ByteBuffer.allocate(4).putInt((int) entry).array()[3];
        bytes[9] = ByteBuffer.allocate(4).putInt((int) gate).array()[3];
        bytes[10] = ByteBuffer.allocate(4).putInt((int) section).array()[3];
        bytes[11] = ByteBuffer.allocate(4).putInt((int) row).array()[3];
        bytes[12] = ByteBuffer.allocate(4).putInt((int) seat).array()[3];
        byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.putInt(serialNumber);

        bytes[13] = byteBuffer.array()[0];
        bytes[14] = byteBuffer.array()[1];
        bytes[15] = byteBuffer.array()[2];
        bytes[16] = byteBuffer.array()[3];
        // The name fills bytes 17 to 28. Names shorter than 12 bytes leave trailing zeros, which
        // parser reads as the end, and longer ones are cut at byte 12.
        int index = 17;
        byte[] b = personName.getBytes("UTF-8");
        for (int i = 0; i < 12; i++) {
        	if (i<b.length) {
        		bytes[index++] = b[i];
        	}
        }
        // The id number fills bytes 29 to 46 as ISO-8859-1, so characters outside that charset
        // become replacement bytes.
        b = personIdNumber.getBytes("ISO-8859-1");
        index= 29;
        for (int i = 0; i < 18; i++) {
        	if (i<b.length) {
        		bytes[index++] =  b[i];
        	}
        }
        byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.putInt(personIdType);
        bytes[47] = byteBuffer.array()[3];
        
        return bytes;
    }
    
    /**
     * Input that is null or shorter than 17 bytes returns early and leaves every field unchanged.
     * Otherwise it reads the layout getBytes writes.
     */
    public void parser(byte[] bytes) throws UnsupportedEncodingException {
    	byte[] dwbyte = new byte[4]; 
    	byte[] wbyte = new byte[2];
    	byte[] cbyte = new byte[1];
    	if (bytes==null || bytes.length<17 ) {
    		return;
    	}
    	// Each one-byte field is read into the low half of a 2-byte big-endian buffer whose high
    	// byte stays 0, so it decodes unsigned: 0xFF becomes 255. Values 0 to 255 round-trip,
    	// while 300 was written as 0x2C and reads back as 44.
    	wbyte[1] = bytes[0];
    	wbyte[0] = 0;
    	eventId = ByteBuffer.wrap(wbyte).getShort();
    	wbyte[1] = bytes[1];
    	venueId = ByteBuffer.wrap(wbyte).getShort();
    	cbyte[0] = bytes[2];
    	wbyte[1] = bytes[3];
    	// The session is rebuilt as the letter plus the decimal byte value, so "A12" returns as
    	// "A12" and "A012" returns as "A12".
    	session = new String(cbyte, 0, 1, "ISO-8859-1");
    	session += ByteBuffer.wrap(wbyte).getShort();
    	dwbyte[0] = bytes[4];
    	dwbyte[1] = bytes[5];
    	dwbyte[2] = bytes[6];
    	dwbyte[3] = bytes[7];
    	startingTime = ByteBuffer.wrap(dwbyte).getInt();
    	wbyte[1] = bytes[8];
    	entry = ByteBuffer.wrap(wbyte).getShort();
    	wbyte[1] = bytes[9];
    	gate= ByteBuffer.wrap(wbyte).getShort();
    	wbyte[1] = bytes[10];
    	section= ByteBuffer.wrap(wbyte).getShort();
    	wbyte[1] = bytes[11];
    	row= ByteBuffer.wrap(wbyte).getShort();
    	wbyte[1] = bytes[12];
    	seat= ByteBuffer.wrap(wbyte).getShort();
    	dwbyte[0] = bytes[13];
    	dwbyte[1] = bytes[14];
    	dwbyte[2] = bytes[15];
    	dwbyte[3] = bytes[16];
    	serialNumber =ByteBuffer.wrap(dwbyte).getInt();

     	// Scans the 12 name bytes for the first zero. A zero at position 0 leaves end at 0, which
     	// the next check treats as no terminator, so all 12 bytes are decoded.
     	byte[] b = Arrays.copyOfRange(bytes, 17, 17+12);
     	int end = 0;
        for (int i = 0; i < b.length; i++) {
            if (b[i] == '\0') {
            	end = i;
                break;
            }
        }
    	if (end==0)
    		end = b.length;
    	personName = new String(b, 0, end, "UTF-8");
    	b = Arrays.copyOfRange(bytes, 29, 29+18);
    	end = 0;
        for (int i = 0; i < b.length; i++) {
            if (b[i] == '\0') {
            	end = i;
                break;
            }
        }
    	if (end==0)
    		end = b.length;
    	personIdNumber = new String(b, 0, end, "ISO-8859-1");
    	// Unlike the other one-byte fields, the id type is widened with its sign, so 0xFF becomes
    	// -1.
    	personIdType = (short) bytes[47];
    }
    
    /**
     * Leaves out nanogridImagePath and price.
     */
    public String toString() {
    	String string="";
    	string+="TicketData: \n";
    	string+="EventId: "+eventId+"\n";
    	string+="EventName: "+eventName+"\n";
    	string+="Session: "+session+"\n";
    	string+="SessionName: "+sessionName+"\n";
    	string+="StartingTime: "+startingTime+"\n";
    	string+="\n";
    	string+="Venue\n";
    	string+="VenueId: "+venueId+"\n";
    	string+="VenueName: "+venueName+"\n";
    	string+="Entry: "+entry +
    			" Gate: "+gate + 
    			" section: "+section +
    			" row:"+row +
    			" seat:"+seat+"\n";
    	string+="\n";
    	string+="Ticket\n";
    	string+="SerialNumber: "+serialNumber+"\n";
    	string+="\n";
    	string+="Person Info\n";
    	string+="Name:    "+personName+"\n";
    	string+="Id:      "+personIdNumber+"\n";
    	string+="Id Type: "+personIdType+"\n";
    	
    	return string;
    }
    
    /**
     * Fields are joined with commas and no quoting, so a comma inside a name or path adds a
     * column, and null text is written as "null". The column order must match getCSVHeaderString.
     */
    public String getCSVString()  {
    	String string;
    	string=eventId+","+eventName+","+
    			session+","+
    			sessionName+","+
    			startingTime+","+
    			venueId+","+venueName+","+
    			entry+","+gate+","+section+","+row+","+seat+","+
    			serialNumber+","+
    			personName+","+
    			personIdNumber+","+
    			personIdType+","+
    			nanogridImagePath+","+
    			price + "\n";
    	return string;
    }

    /**
     * Column names in the same order as getCSVString, so both methods must change together.
     */
    public static String getCSVHeaderString()  {
    	String string;
    	string="eventId"+","+"eventName"+","+
    			"session"+","+
    			"sessionName"+","+
    			"startingTime"+","+
    			"venueId"+","+"venueName"+","+
    			"entry"+","+"gate"+","+"section"+","+"row"+","+"seat"+","+
    			"serialNumber"+","+
    			"personName"+","+
    			"personIdNumber"+","+
    			"personIdType"+","+
    			"nanogridImagePath"+","+
    			"price"+"\n";
    	return string;
    }

    /**
     * Only the fields inside the 48-byte layout take part; the names of the event, venue and
     * session, the price and the image path are ignored. Returns false for null input or any
     * length or byte difference, and exceptions from getBytes reach the caller.
     */
    public boolean compare(byte[] bytesdata) throws Exception {
    	boolean ok=false;
    	byte[] bytes = getBytes();
    	if (bytes!= null && bytesdata!=null && bytes.length==bytesdata.length) {
    		ok = true;
    		for (int i=0; i<bytes.length; i++) {
    			if (bytes[i]!=bytesdata[i]) {
    				ok=false;
    				break;
    			}
    		}
    	}
    	return ok;
    }
    
    /**
     * Every value, numbers included, is wrapped in single quotes, and text goes through sqlString
     * first. Null text ends up as the quoted word 'null'.
     */
    public String getSQLInsertValues()  {
    	String string;
    	string="'"+eventId+"','"+sqlString(eventName)+"','"+
    			sqlString(session)+"','"+
    			sqlString(sessionName)+"','"+
    			startingTime+"','"+
    			venueId+"','"+sqlString(venueName)+"','"+
    			entry+"','"+gate+"','"+section+"','"+row+"','"+seat+"','"+
    			serialNumber+"','"+
    			sqlString(personName)+"','"+
    			sqlString(personIdNumber)+"','"+
    			personIdType+"','"+
    			sqlString(nanogridImagePath)+"','"+
    			price+"'";
    	return string;
    }

    /**
     * Doubles single quotes for SQL literals, so "O'Brien" becomes "O''Brien". Null is returned as
     * null.
     */
    private static String sqlString(String value) {
    	return value == null ? null : value.replace("'", "''");
    }
    /**
     * Numbers go in unquoted, and session is also written unquoted and unescaped, while other text
     * is quoted and escaped. Unlike getSQLInsertValues, it ends at nanogridImagePath and has no
     * price column.
     */
    public String getSQLInsertValues2()  {
    	String string;
    	string=""+eventId+",'"+sqlString(eventName)+"',"+
    			session+",'"+
    			sqlString(sessionName)+"',"+
    			startingTime+","+
    			venueId+",'"+sqlString(venueName)+"',"+
    			entry+","+gate+","+section+","+row+","+seat+","+
    			serialNumber+",'"+
    			sqlString(personName)+"','"+
    			sqlString(personIdNumber)+"',"+
    			personIdType+",'"+
    			sqlString(nanogridImagePath)+"'";
    	return string;
    }
}
