package com.evtelin.tools;

import java.awt.print.PrinterJob;

import javax.print.attribute.PrintRequestAttributeSet;

/**
 * State of one print run. It starts not printing and not cancelled, with the dialog shown and no
 * job or attribute set.
 */
public class PrintSettings {
    /**
     * Indique qu'un travail est en cours (qu'il faudra l'avorter si c'est possible)
     */
    public boolean printing;
    /**
     * Indique que l'utilisateur a demandé l'avortement
     */
    public boolean cancelled;
    /**
     * Indique que l'application doit afficher la boîte de dialogue de choix du service d'impression
     */
    public boolean showDialog;
    /**
     * Indique l'objet effectivement chargé de réaliser l'impression
     */
    public PrinterJob printerJob;
    /**
     * Indique le set d'attributs d'impression
     */
    public PrintRequestAttributeSet attributes;
    /**
     * Indique qu'il faut imprimer la sélection seulement
     */
    public boolean printSelection;
    /**
     * Indique que l'image doit tenir sur une seule page
     */
    public boolean printSinglePage;
    /**
     * Indique qu'il faut imprimer la zone visible seulement
     */
    public boolean printVisibleArea;
    /**
     * Le contexte auquel sont rattachés ces réglages d'impression
     */
    private final CommonsContext owner;
    /**
     * Constructeur
     */
    public PrintSettings(CommonsContext appContext) {
        owner = appContext;
        printing = false;
        cancelled = false;
        showDialog = true;
        printerJob = null;
        attributes = null;
    }
}
