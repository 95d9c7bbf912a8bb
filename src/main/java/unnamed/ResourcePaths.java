package unnamed;

/**
 * Paths of the images GameScreen loads, by the array it loads them into.
 */
public interface ResourcePaths
{
    /**
     * Menu background, title bar, (unused), menu labels, more-games background.
     */
    String[] mainMenuImagePaths = {
        "/menu/background.png", "/menu/title.png", "/menu/unused.png", "/menu/labels.png", "/menu/more.png"
    };
    /**
     * Explosion frames, lost banner, menu labels, selected menu labels, page background, spawn
     * frames, shield frames.
     */
    String[] ingameImagePaths = {
        "/game/explosion.png", "/game/lost.png", "/game/labels.png", "/game/labelsSelected.png", "/game/page.png", "/game/spawn.png", "/game/shield.png"
    };
    /**
     * One image per Tank kind: player, four enemy kinds, base, bullet, items.
     */
    String[] actorImagePaths = {
        "/actor/player.png", "/actor/enemy1.png", "/actor/enemy2.png", "/actor/enemy3.png", "/actor/enemy4.png", "/actor/base.png", "/actor/bullet.png", "/actor/items.png"
    };
    /**
     * Red versions of enemy kinds 1 to 4, for enemies that drop an item.
     */
    String[] redActorImagePaths = {
        "/actor/red1.png", "/actor/red2.png", "/actor/red3.png", "/actor/red4.png"
    };
    /**
     * HUD: lives icon, level icon, number box, cursor, enemy marker, top bar, bottom bar, corner.
     */
    String[] hudImagePaths = {
        "/hud/lives.png", "/hud/level.png", "/hud/numberBox.png", "/hud/cursor.png", "/hud/marker.png", "/hud/top.png", "/hud/bottom.png", "/hud/corner.png"
    };
    /**
     * Digit strip and the scroll arrows.
     */
    String[] uiImagePaths = {
        "/digits.png", "/changeButton.png"
    };
    /**
     * Text images: retry, main menu, next stage, best score, total, times.
     */
    String[] imgStringPaths = {
        "/text/retry.png", "/text/mainMenu.png", "/text/next.png", "/text/best.png", "/text/total.png", "/text/times.png"
    };
}
