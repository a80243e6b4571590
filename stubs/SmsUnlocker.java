import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the SMS billing service that opens the locked maps. The real service can't be had
 * here, so this one answers unpaid: nothing is ever unlocked, and a request only shows the offer
 * to the player, then goes back to the screen that was showing.
 */
public class SmsUnlocker {
	private Display display;

	public SmsUnlocker(MIDlet midlet) {
		this.display = Display.getDisplay(midlet);
	}

	public boolean isUnlocked(int id) {
		return false;
	}

	public void requestUnlock(String[] lines, int id) {
		StringBuffer offer = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			offer.append(lines[i]);
		}
		Alert alert = new Alert(null, offer.toString(), null, AlertType.INFO);
		alert.setTimeout(Alert.FOREVER);
		this.display.setCurrent(alert, this.display.getCurrent());
	}
}
