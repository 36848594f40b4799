package fr.dralavo.caravane2014.util;

import fr.dralavo.caravane2014.model.Photo;

/**
 * Texts made from the model.
 */
public class TextFormater {

	/**
	 * Texte de partage : l'auteur, la description et l'adresse de la photo.
	 */
	public static String textForSharePhoto(Photo photo) {
		return "Photo de " + photo.getAuthor() + " : " + photo.getDescription() + " " + photo.getFileUrl();
	}
}
