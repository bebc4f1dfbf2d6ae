package com.selvara.okhttp.ticket.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A venue of a ticketed event. VENUE_ENTRIES and VENUE_SECTIONS turn the entry and section labels
 * of a Ticket ("A", "B", ...) into the one-byte codes that TicketData packs.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Venue {

    /**
     * Entry labels; key is the code written into TicketData (A = 1 ... Z = 26).
     */
    public enum VENUE_ENTRIES {
        A(1), B(2), C(3), D(4), E(5), F(6), G(7), H(8), I(9), J(10), K(11), L(12), M(13),
        N(14), O(15), P(16), Q(17), R(18), S(19), T(20), U(21), V(22), W(23), X(24), Y(25), Z(26);

        public final int key;

        VENUE_ENTRIES(int key) {
            this.key = key;
        }
    }

    /**
     * Section labels; key is the code written into TicketData (A = 1 ... Z = 26).
     */
    public enum VENUE_SECTIONS {
        A(1), B(2), C(3), D(4), E(5), F(6), G(7), H(8), I(9), J(10), K(11), L(12), M(13),
        N(14), O(15), P(16), Q(17), R(18), S(19), T(20), U(21), V(22), W(23), X(24), Y(25), Z(26);

        public final int key;

        VENUE_SECTIONS(int key) {
            this.key = key;
        }
    }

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
