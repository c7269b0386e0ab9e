/*
 * Screen callbacks for the ordered city list and a finished city change.
 */
package com.lorsalia.sp.pages.classification.location.v;

import com.lorsalia.sp.base.BaseInterface;

import java.util.List;

public interface ClassLocationViewInterface extends BaseInterface {

    void resultCityEntity(List<CityEntity> CityList, CityEntity defaultCity, int count);

    void resultChangeCity();

}
