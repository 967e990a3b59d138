package it.elratra.wwp.model;

import java.util.Map;

/**
 * One map filter: its label, the preference key it is saved under, the names shown in order and
 * the map from each name to the code that is saved.
 */
public class MapFilter {

    private String denominazione;
    private String codice;
    private String[] valori;
    private Map<String, String> valoriAss;

    public MapFilter(String denominazione, String codice, String[] valori, Map<String, String> valoriAss) {
        this.denominazione = denominazione;
        this.codice = codice;
        this.valori = valori;
        this.valoriAss = valoriAss;
    }

    public String getDenominazione() {
        return denominazione;
    }

    public String getCodice() {
        return codice;
    }

    public String[] getValori() {
        return valori;
    }

    public void setValori(String[] valori) {
        this.valori = valori;
    }

    public Map<String, String> getValoriAss() {
        return valoriAss;
    }

    public void setValoriAss(Map<String, String> valoriAss) {
        this.valoriAss = valoriAss;
    }

}
