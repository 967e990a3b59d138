/*
 * Carries one event as the events list receives it: fields are set one by one through setters and
 * read back through getters, and every value other than id is kept as a String.
 */
package it.elratra.wwp.model;

/**
 * Mutable event row of the events list; the values are kept as received, with no date parsing.
 */
public class Evento {

    /**
     * Because id is an int, an event that never had setId called reads 0.
     */
    private int id;
    private String denominazione;
    private String text;
    private String comune;
    /**
     * As a String, two of these values order by their characters, not by date.
     */
    private String dataInizio;
    private String pubblicazione;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDenominazione() {
        return denominazione;
    }

    public void setDenominazione(String denominazione) {
        this.denominazione = denominazione;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getComune() {
        return comune;
    }

    public void setComune(String comune) {
        this.comune = comune;
    }

    public String getDataInizio() {
        return dataInizio;
    }

    public void setDataInizio(String dataInizio) {
        this.dataInizio = dataInizio;
    }

    public void setPubblicazione(String pubblicazione) {
        this.pubblicazione = pubblicazione;
    }

}
