package mivevan;

/**
 * Dialog, about and help texts.
 */
public final class HelpTexts {

	/**
	 * All the texts for the dialogs, about and help screens.
	 */
    public static final String[] messages = {

       "Do You want to Enable Sound?",
            "Do you really want to exit?",
            "Developed By:"+ "\r"
				        + "  Example Game Studio, Sample City"+"\r"+
				        "Application Name:"+"\r" +"Angry Bottle Shooter"+"\r"+
				        "Version No.: 1.0",
            "Angry Bottle Shooter is a very challenging shooting puzzle game designed for every one who enjoys shooting games.\r" +
            "The game is to shoot all the bottles placed in the levels.\r" +
            "You need to take care that all the bottles should be broken before the bullets are out of number." +
            " You should also be aware of additional hurdles which will make levels more interesting.\r" +
            "Each level require logic and brain challenge.\r\r" +
            "Game Controls:\r\r" +
            "Gun rotate AntiClockwise : Press Key Left or Num Key 4 / Num Key 2 / Key Up .\r\r" +
            "Gun rotate Clockwise : Press Key Right or Num Key 6 / Num Key 8 / Key Down.\r\r" +
            "Press Select Key or Num Key 5 to shoot the bottles.",
            
            
            
            "Angry Bottle Shooter is a very challenging shooting puzzle game designed for every one who enjoys shooting games.\r" +
            "The game is to shoot all the bottles placed in the levels.\r" +
            "You need to take care that all the bottles should be broken before the bullets are out of number." +
            " You should also be aware of additional hurdles which will make levels more interesting.\r" +
            "Each level require logic and brain challenge.\r\r" +
            "Game Controls:\r\r" +
            "Shoot Bullet : Tap on Screen"
            

        };
    
}
