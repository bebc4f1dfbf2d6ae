/*
 * Maps the ticket server's JSON into a tree of plain beans. A Ticket holds identifiers, seat
 * labels and a price, and points to a Session, an Audience and a TicketNanogrid. A Session in turn
 * points to an Event and a Venue. Every class here skips unknown JSON properties, so extra server
 * fields are dropped rather than failing the parse. Nothing checks values or links back to a
 * parent, so any nested object may be null and must be checked before it is followed.
 */
package com.selvara.okhttp.ticket.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

/**
 * A ticket as the ticket server sends it: seat, session (event, venue, start), holder and
 * nanogrid. TicketData(Ticket) packs it into the bytes of a ticket code. entry and section are
 * labels of Venue.VENUE_ENTRIES and Venue.VENUE_SECTIONS; gate, seatRow and seatNumber are
 * numbers as text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Ticket {

    /**
     * Boxed, so an id absent from the JSON stays null rather than reading 0.
     */
    private Long id;
    private Long serialNumber;
    private Session session;
    /**
     * For example "C" corresponds to VENUE_ENTRIES.C, key 3; nothing here checks the text, and
     * labels such as "c" or "AA" match no constant.
     */
    private String entry;
    private String gate;
    /**
     * Same scheme as entry but with VENUE_SECTIONS: "Z" is the largest, key 26.
     */
    private String section;
    private String seatRow;
    private String seatNumber;
    private Audience audience;
    /**
     * Null when the ticket has no nanogrid yet.
     */
    private TicketNanogrid nanogrid;
    /**
     * Primitive, so a missing price reads 0, the same as an explicit 0.
     */
    private int price;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(Long serialNumber) {
        this.serialNumber = serialNumber;
    }

    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public String getEntry() {
        return entry;
    }

    public void setEntry(String entry) {
        this.entry = entry;
    }

    public String getGate() {
        return gate;
    }

    public void setGate(String gate) {
        this.gate = gate;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getSeatRow() {
        return seatRow;
    }

    public void setSeatRow(String seatRow) {
        this.seatRow = seatRow;
    }

    public String getSeatNumber() {
        return seatNumber;
    }

    public void setSeatNumber(String seatNumber) {
        this.seatNumber = seatNumber;
    }

    public Audience getAudience() {
        return audience;
    }

    public void setAudience(Audience audience) {
        this.audience = audience;
    }

    public TicketNanogrid getNanogrid() {
        return nanogrid;
    }

    public void setNanogrid(TicketNanogrid nanogrid) {
        this.nanogrid = nanogrid;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    /**
     * One performance of an event at a venue. serialNumber is a letter followed by a number
     * ("A12"), as TicketData.getBytes expects.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Session {

        /**
         * Boxed; null when the server omits it.
         */
        private Long id;
        private String name;
        private String serialNumber;
        /**
         * java.util.Date, which Jackson fills from epoch milliseconds by default.
         */
        private Date startingTime;
        /**
         * Event and venue are separate objects and either may be null, so reading an event name
         * needs a check at the session and at the event.
         */
        private Event event;
        private Venue venue;

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        public Date getStartingTime() {
            return startingTime;
        }

        public void setStartingTime(Date startingTime) {
            this.startingTime = startingTime;
        }

        public Event getEvent() {
            return event;
        }

        public void setEvent(Event event) {
            this.event = event;
        }

        public Venue getVenue() {
            return venue;
        }

        public void setVenue(Venue venue) {
            this.venue = venue;
        }
    }

    /**
     * Only an id and a name; Ticket has no Event field, so an event is reached only through the
     * ticket's Session.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Event {

        private Long id;
        private String name;

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * The ticket holder. idType is the kind of identity document.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Audience {

        /**
         * Names and document number are plain text with no required field, so any of them may be
         * null.
         */
        private String firstName;
        private String lastName;
        private String idNumber;
        /**
         * Boxed, so a missing kind stays null; nothing here maps the numbers to kinds.
         */
        private Integer idType;

        public String getFirstName() {
            return firstName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public String getIdNumber() {
            return idNumber;
        }

        public void setIdNumber(String idNumber) {
            this.idNumber = idNumber;
        }

        public Integer getIdType() {
            return idType;
        }

        public void setIdType(Integer idType) {
            this.idType = idType;
        }
    }

    /**
     * The nanogrid printed on the ticket; imagePath is where its picture is stored.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TicketNanogrid {

        /**
         * Holds only a path string, no image bytes, and nothing here checks that the path exists.
         */
        private String imagePath;

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }
    }
}
