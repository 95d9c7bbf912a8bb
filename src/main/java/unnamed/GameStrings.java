package unnamed;

public interface GameStrings
{
 /**
  * Evaluated once, when the interface is first initialised. init always returns true. It lives in
  * a nested class: MicroEmulator's class rewriting cannot call a static method of an interface.
  */
 boolean ready = Strings.init();
    String modeNames[] = {
        "\u7ECF\u5178", "\u75AF\u72C2"
    };
    String levelIds[] = {
        "1540", "1541", "1542", "1543", "1544", "1545"
    };
final class Strings {
static boolean init() {
String[] campType = {
	"初级坦克","重装坦克","特种坦克","坦克杀手",
	"战争之王","毁灭者"
};
return true;
}
}
}
