// Stand-in for the maker's G2S library: a game play device with its profile, wager categories, win levels and denominations.
package com.caldanix.gsa.g2s.devices;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sDenomId;
import com.caldanix.gsa.g2s.core.types.Host;
import com.caldanix.gsa.g2s.datamodel.bindings.G2sGameDenom;
import com.caldanix.gsa.g2s.datamodel.bindings.WagerCategoryEntryImpl;
import com.caldanix.gsa.g2s.datamodel.bindings.gameplay.GamePlayDeviceProfile;
import com.caldanix.gsa.g2s.datamodel.bindings.gameplay.GamePlayWinLevelSkeleton;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import uber.prime.logger.LoggerProvider;

public class GamePlayDevice extends AbstractDevice {
    public static final DeviceClass DEVICE_CLASS = DeviceClass.GAME_PLAY;
    private final GamePlayDeviceProfile profile = new GamePlayDeviceProfile();

    public GamePlayDevice(final G2SSchemaVersion schemaVersion, final LoggerProvider logger, final DeviceId deviceId, final Host host) {
        super(schemaVersion, logger, DEVICE_CLASS, deviceId, host);
    }

    public GamePlayDeviceProfile getProfile() {
        return profile;
    }

    @Override
    public Object getProfileBean() {
        return profile;
    }

    @Override
    public boolean isRequiredForPlay() {
        return profile.isRequiredForPlay();
    }

    private final List<WagerCategoryEntryImpl> wagerCategories = new ArrayList<>();
    private final List<GamePlayWinLevelSkeleton> winLevels = new ArrayList<>();
    private final Map<G2sDenomId, Boolean> gameDenoms = new LinkedHashMap<>();

    public void addWagerCategory(final WagerCategoryEntryImpl wagerCategory) {
        wagerCategories.add(wagerCategory);
    }

    public Collection<WagerCategoryEntryImpl> getWagerCategories() {
        return Collections.unmodifiableList(wagerCategories);
    }

    public void addWinLevel(final GamePlayWinLevelSkeleton winLevel) {
        winLevels.add(winLevel);
    }

    public Collection<GamePlayWinLevelSkeleton> getWinLevels() {
        return Collections.unmodifiableList(winLevels);
    }

    public void addGameDenom(final G2sDenomId denomId, final boolean active) {
        gameDenoms.put(denomId, active);
    }

    /** Replaces the denominations with those the EGM reported. */
    public void updateGameDenoms(final Collection<? extends G2sGameDenom> denoms) {
        gameDenoms.clear();
        for (final G2sGameDenom denom : denoms) {
            gameDenoms.put(denom.getDenomId(), denom.isActive());
        }
    }

    public Map<G2sDenomId, Boolean> getGameDenoms() {
        return Collections.unmodifiableMap(gameDenoms);
    }

}
