/*
 * Plain holder of four public strings, each null until assigned.
 */
package it.elratra.wwp.dto;

public class MapFilterDTO {
    public String agglomerato;
    public String provincia;
    public String settore;
    public String comune;
}
