/*
 * Callbacks that list rows raise with their adapter position: row taps, incoming-request taps,
 * accepts and declines.
 */
package com.braribex.mytot.app.app_menu.relationships.management.list_view.adapter;

public interface RelationshipListClickListener {

    void onRelationshipClick(int position);

    void onDeclineClick(int position);

    void onAcceptClick(int position);

    void onIncomingRequestClick(int position);

}
