package com.NorlaVo.GoldStore.utilities;

/**
 * The tags that tell a screen which request a reply belongs to, and the HTTP methods
 * WebRequestOkHttp3 can send.
 */
public class ActivityHelper {

    public enum Tags {
        AddToFav, AddToFavSimler, BuyPackage, Category, Complain, Contacts, Conversations,
        DeleteProduct, Favourite, GoldPrices, Home, Login, Messages, MessagesId,
        MessagesPagaination, Notification, NotificationPagaination, Packege, Pin, ProductDetials,
        Products, ProductsPagaination, Profile, Repost, Subcategories, SubcategoriesPagaination,
        Terms, Url,
        RegisterVerification, Register, EditProfile, Search
    }

    public enum RequestType {
        Get, Post, Put, Delete
    }
}
