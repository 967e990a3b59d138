package it.elratra.wwp.model;

/**
 * News tag: the label shown in the filter and the code kept in the "tags" preference.
 */
public class Tag {

    private String denominazione;
    private String codice;

    public Tag(String denominazione, String codice) {
        this.denominazione = denominazione;
        this.codice = codice;
    }

    public String getDenominazione() {
        return denominazione;
    }

    public String getCodice() {
        return codice;
    }

}
