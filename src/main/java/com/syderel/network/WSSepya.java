package com.syderel.network;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

public class WSSepya {

    public static final String LOGIN = "http://api.service.example/getUsuario.php";
    public static final String GET_ARTIST = "http://api.service.example/getArtist.php";
    public static final String GET_ALBUMS = "http://api.service.example/getAlbum.php";
    public static final String SONGS_APP = "http://api.service.example/getSonidosDefault.php";
    public static final String FEED = "http://api.service.example/getFeed.php?pagina=";
    public static final String WHATSHOT = "http://api.service.example/getWhatsHot.php";
    public static final String FOLLOWERS = "http://api.service.example/getSeguidores.php";
    public static final String FOLLOWS = "http://api.service.example/getSiguiendo.php";
    public static final String BAUL_DETAILS = "http://api.service.example/getBaul.php";
    public static final String NOTIFICATIONS = "http://api.service.example/getNotificaciones.php?id_usuario=";
    public static final String GENERATE_BAUL_IMAGE = "http://api.service.example/setBaulImage.php";
    public static final String MY_PROFILE = "http://api.service.example/getPerfil.php";
    public static final String CREATE_BAUL = "http://api.service.example/setBaul.php";
    public static final String UPDATE_BAUL = "http://api.service.example/updateBaul.php";
    public static final String DELETE_BAUL = "http://api.service.example/deleteBaul.php";
    public static final String UPDATE_SONG_BAUL = "http://api.service.example/updateSonido.php";
    public static final String EDIT_PRIVACY_BAUL = "http://api.service.example/updatePrivacidad.php";
    public static final String ADD_COMMENT = "http://api.service.example/setComentario.php";
    public static final String UPDATE_COMMENT = "http://api.service.example/updateComentario.php";
    public static final String DELETE_COMMENT = "http://api.service.example/deleteComentario.php";
    public static final String DELETE_ACCOUNT = "http://api.service.example/deleteUsuario.php";
    public static final String FAVORITE = "http://api.service.example/setFavorito.php";
    public static final String FOLLOW = "http://api.service.example/setFollow.php";
    public static final String SET_CLIP_TO_BAUL = "http://api.service.example/setClip.php";
    public static final String FAVS_BAUL = "http://api.service.example/getBaulFavoritos.php";
    public static final String COMENTS_BAUL = "http://api.service.example/getBaulComentarios.php";
    public static final String VIEWS_BAUL = "http://api.service.example/getBaulVistos.php";
    public static final String INAPROPIATED_CONTENT = "http://api.service.example/setInapropiado.php";
    public static final String VIEWED_BAUL = "http://api.service.example/setVistaBaul.php";
    public static final String PRIVACY_BAUL = "http://api.service.example/getPrivacidadBaul.php";
    public static final String CLEAR_NOTIFICATIONS = "http://api.service.example/cleanNotificaciones.php";
    public static final String GET_IMAGES_RECOMMENDED = "http://api.service.example/getRecomendados.php";
    public static final String SEARCH_BAULES_PEOPLE = "http://api.service.example/buscar.php";
    public static final String CREATE_PHRASE = "http://api.service.example/setPhrase.php";
    public static final String UPDATE_PHRASE = "http://api.service.example/updatePhrase.php";
    public static final String INSTAGRAM_MEDIA = "http://api.instagram.com/v1/users/self/media/recent/?id_usuario=";


    private static WSSepya instance;

    public static WSSepya getInstance(){
        if(instance == null){
            instance = new WSSepya();
        }
        return instance;
    }

    /**
    * Used to login user for validate is already registered, you send the user id, email and a photo
    * @param idFB String user id from facebook
     * @param name String user name from facebook
     * @param email String user email from facebook
     * @param photo String user photo from facebook
     * @param responsable In this interface you catch all events from mainthread
     */
    public void loginSepya(String idFB, String name, String email,
                           String photo, WebResponsable responsable ){
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("id_usuario", idFB));
        pairs.add(new BasicNameValuePair("nombre", name));
        pairs.add(new BasicNameValuePair("email", email));
        pairs.add(new BasicNameValuePair("foto", photo));
        Services.getServices().makeRequestPostAsync(LOGIN,pairs,responsable);
    }

    /**
     * Used to get the feed baules, for pagination
     * @param responsable In this interface you catch all events from mainthread
     * @param pagina is the number of page to load for pagination
     */
    public void feed(WebResponsable responsable, int pagina) {
        Services.getServices().makeRequestGetAsync(FEED + pagina+"&so=android",responsable);
    }

    /**
     * Used to get the sound for select to create a baul/edit sound
     * @param responsable In this interface you catch all events from mainthread
     */
    public void getSongs(WebResponsable responsable) {
        Services.getServices().makeRequestGetAsync(SONGS_APP,responsable);
    }

    /**
     * Used to get the albums for select the music to create a baul/edit sound
     * @param responsable In this interface you catch all events from mainthread
     */
    public void getAlbums(WebResponsable responsable) {
        Services.getServices().makeRequestGetAsync(GET_ALBUMS,responsable);
    }

    /**
     * Used to get the artist for select the music to create a baul/edit sound
     * @param responsable In this interface you catch all events from mainthread
     */
    public void getArtist(WebResponsable responsable) {
        Services.getServices().makeRequestGetAsync(GET_ARTIST,responsable);
    }

    /**
     * Used to get the hot bauls
     * @param responsable In this interface you catch all events from mainthread
     */
    public void whatsHot(WebResponsable responsable) {
        Services.getServices().makeRequestGetAsync(WHATSHOT+"?so=android",responsable);
    }

    /**
     * Used to get all the notifications from the user
     * @param idUser String user id
     * @param responsable In this interface you catch all events from mainthread
     */
    public void notifications(String idUser, WebResponsable responsable) {
        Services.getServices().makeRequestGetAsync(NOTIFICATIONS+idUser+"&so=android",responsable);
    }

    /**
     * Used to get the Instagram photos of the user
     * @param idUser String user id from facebook
     * @param responsable In this interface you catch all events from mainthread
     */
    public void instagramMedia(String idUser, WebResponsable responsable) {
        Services.getServices().makeRequestGetAsync(INSTAGRAM_MEDIA + idUser, responsable);
    }



    /**
     * Used to get the user profile, idLog is the user who asks for the profile and idUserInfo is the user profile to obtain
     * @param idLog String user id log in
     * @param idUserInfo String user profile to obtain
     * @param responsable In this interface you catch all events from mainthread
     */
    public void profile(String idLog, String idUserInfo, WebResponsable responsable) {
        ArrayList<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("id_usuario", idLog));
        pairs.add(new BasicNameValuePair("id_usuario_perfil", idUserInfo));
        pairs.add(new BasicNameValuePair("so", "android"));
        Services.getServices().makeRequestPostAsync(MY_PROFILE, pairs, responsable);
    }

    /**
     * Used to request the generation of baul picture for the share when user wants to share a baul
     * @param idBaul String baul id
     * @param tipo String type of share chosen by the user
     * @param responsable In this interface you catch all events from mainthread
     */
    public void generateBaulImage(String idBaul, String tipo, WebResponsable responsable) {
        ArrayList<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("id_baul", idBaul));
        pairs.add(new BasicNameValuePair("tipo", tipo));
        Services.getServices().makeRequestPostAsync(GENERATE_BAUL_IMAGE, pairs, responsable);
    }

    /**
     * Used to get the user followers
     * @param idUser String user id log in
     * @param idUserInfo String user profile to obtain
     * @param responsable In this interface you catch all events from mainthread
     */
    public void getFollowers(String idUser, String idUserInfo, WebResponsable responsable) {
        ArrayList<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("id_usuario", idUser));
        pairs.add(new BasicNameValuePair("id_usuario_perfil", idUserInfo));
        Services.getServices().makeRequestPostAsync(FOLLOWERS, pairs, responsable);
    }

    /**
     * Used to get the people user follows
     * @param idUser String user id log in
     * @param idUserInfo String user profile to obtain
     * @param responsable In this interface you catch all events from mainthread
     */
    public void getFollows(String idUser, String idUserInfo, WebResponsable responsable) {
        ArrayList<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("id_usuario", idUser));
        pairs.add(new BasicNameValuePair("id_usuario_perfil", idUserInfo));
        Services.getServices().makeRequestPostAsync(FOLLOWS, pairs, responsable);
    }

    /**
     * Used to get the details of the baul
     * @param idUser String user id log in
     * @param idBaul String baul id
     * @param responsable In this interface you catch all events from mainthread
     */
    public void baulDetails(String idUser, String idBaul, WebResponsable responsable) {
        ArrayList<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("id_usuario", idUser));
        pairs.add(new BasicNameValuePair("id_baul", idBaul));
        pairs.add(new BasicNameValuePair("so", "android"));
        Services.getServices().makeRequestPostAsync(BAUL_DETAILS, pairs, responsable);
    }

    /**
     * Used to create a new baul
     * @param idUser String user id log in
     * @param baulTitle String baul title
     * @param responsable In this interface you catch all events from mainthread
     */
    public void createBaul(String idUser, String baulTitle, WebResponsable responsable){
        ArrayList<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("id_usuario", idUser));
        pairs.add(new BasicNameValuePair("titulo", baulTitle));
        Services.getServices().makeRequestPostAsync(CREATE_BAUL, pairs, responsable);
    }

    /**
     * Used to update a baul
     * @param idBaul String baul id
     * @param baulTitle String baul title
     * @param modBaul boolean baul clips mode
     * @param responsable In this interface you catch all events from mainthread
     */
    public void updateBaul(String idBaul, String baulTitle, boolean modBaul, WebResponsable responsable) {
        ArrayList<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("id_baul", idBaul));
        pairs.add(new BasicNameValuePair("titulo", baulTitle));
        pairs.add(new BasicNameValuePair("mod_clips", "" + modBaul));
        Services.getServices().makeRequestPostAsync(UPDATE_BAUL, pairs, responsable);
    }

    /**
     * Used to delete baul
     * @param idBaul String baul id
     * @param responsable In this interface you catch all events from mainthread
     */
    public void deleteBaul(String idBaul, WebResponsable responsable) {
        ArrayList<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("id_baul", idBaul));
        Services.getServices().makeRequestPostAsync(DELETE_BAUL, pairs, responsable);
    }

    /**
     * Used to set the baul privacy, you send the baul id, the privacy type and the list of users
     * @param idBaul String baul id
     * @param privacidad String privacy type
     * @param usuarios String user ids
     * @param responsable In this interface you catch all events from mainthread
     */
    public void editPrivacityBaul(String idBaul, String privacidad, String usuarios, WebResponsable responsable) {
        ArrayList<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("id_baul", idBaul));
        pairs.add(new BasicNameValuePair("privacidad", privacidad));
        pairs.add(new BasicNameValuePair("usuarios", usuarios));
        Services.getServices().makeRequestPostAsync(EDIT_PRIVACY_BAUL, pairs, responsable);
    }

    /**
     * Used to change the sound of the baul and upload the song selected by the user
     * @param idBaul String baul id
     * @param type String type of sound to use in the baul
     * @param idSound String id sound to use
     * @param fileAudio File music file
     * @param title String title of the sound
     * @param artist String artist of the sound
     * @param responsable In this interface you catch all events from mainthread
     */
    public void updateSongBaul(String idBaul, String type,
                               String idSound, File fileAudio, String title, String artist,
                               WebResponsable responsable) {
        ArrayList<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("id_baul", idBaul));
        pairs.add(new BasicNameValuePair("type", type));
        if(idSound==null){
            idSound = "";
        }
        pairs.add(new BasicNameValuePair("id_sonido", idSound));
        pairs.add(new BasicNameValuePair("titulo", title));
        pairs.add(new BasicNameValuePair("artista", artist));
        uploadMusicSongToBaulAsync(UPDATE_SONG_BAUL, "file", fileAudio, pairs, responsable);
    }

    /**
     * Used to add comment to the baul
     * @param idUser String id user for create comment
     * @param idBaul String id baul
     * @param comment String comment for the user wants to post
     * @param responsable In this interface you catch all events from mainthread
     */
    public void addComment(String idUser, String idBaul, String comment,WebResponsable responsable){
        ArrayList<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("id_usuario", idUser));
        pairs.add(new BasicNameValuePair("id_baul", idBaul));
        pairs.add(new BasicNameValuePair("comentario", comment));
        Services.getServices().makeRequestPostAsync(ADD_COMMENT, pairs, responsable);
    }

    /**
     * Used to obtain all users who add a baul to favorites
     * @param idBaul String baul id
     * @param userId String user id log in
     * @param responsable In this interface you catch all events from mainthread
     */
    public void getBaulFavs(String idBaul, String userId, WebResponsable responsable) {
        ArrayList<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("id_usuario", userId));
        pairs.add(new BasicNameValuePair("id_baul", idBaul));
        Services.getServices().makeRequestPostAsync(FAVS_BAUL, pairs, responsable);
    }

    /**
     * Used to obtain all users who post a comment to the baul
     * @param idBaul String baul id
     * @param userId String user id log in
     * @param responsable In this interface you catch all events from mainthread
     */
    public void getBaulComments(String idBaul, String userId, WebResponsable responsable) {
        ArrayList<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("id_usuario", userId));
        pairs.add(new BasicNameValuePair("id_baul", idBaul));
        Services.getServices().makeRequestPostAsync(COMENTS_BAUL, pairs, responsable);
    }

    /**
     * Used to obtain all users views the baul
     * @param idBaul String baul id
     * @param userId String user id log in
     * @param responsable In this interface you catch all events from mainthread
     */
    public void getBaulViews(String idBaul, String userId, WebResponsable responsable) {
        ArrayList<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("id_usuario", userId));
        pairs.add(new BasicNameValuePair("id_baul", idBaul));
        Services.getServices().makeRequestPostAsync(VIEWS_BAUL, pairs, responsable);
    }

    /**
     * Used to edit the exist comment
     * @param idComment String comment id
     * @param comment String comment from my profile
     * @param responsable In this interface you catch all events from mainthread
     */
    public void updateComment(String idComment, String comment, WebResponsable responsable) {
        ArrayList<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("id_comentario", idComment));
        pairs.add(new BasicNameValuePair("comentario", comment));
        Services.getServices().makeRequestPostAsync(UPDATE_COMMENT, pairs, responsable);
    }

    /**
     * Used to delete exist comment
     * @param idComment String comment id
     * @param responsable In this interface you catch all events from mainthread
     */
    public void deleteComment(String idComment, WebResponsable responsable) {
        ArrayList<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("id_comentario", idComment));
        Services.getServices().makeRequestPostAsync(DELETE_COMMENT, pairs, responsable);
    }

    /**
     * Used to delete user account
     * @param idUser String user id
     * @param responsable In this interface you catch all events from mainthread
     */
    public void deleteAccount(String idUser, WebResponsable responsable) {
        ArrayList<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("id_usuario", idUser));
        Services.getServices().makeRequestPostAsync(DELETE_ACCOUNT, pairs, responsable);
    }

    /**
     * Used to manage the favorites, add or delete
     * @param idBaul String baul id
     * @param idUsuario String user id
     * @param responsable In this interface you catch all events from mainthread
     */
    public void toggleFavorite(String idBaul, String idUsuario, WebResponsable responsable) {
        ArrayList<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("id_baul", idBaul));
        pairs.add(new BasicNameValuePair("id_usuario", idUsuario));
        Services.getServices().makeRequestPostAsync(FAVORITE, pairs, responsable);
    }

    /**
     * Used to follow or unfollow users
     * @param seguidor String user who follow
     * @param seguido String id user to be followed
     * @param responsable In this interface you catch all events from mainthread
     */
    public void toggleFollowUser(String seguidor, String seguido, WebResponsable responsable) {
        ArrayList<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("seguidor", seguidor));
        pairs.add(new BasicNameValuePair("seguido", seguido));
        Services.getServices().makeRequestPostAsync(FOLLOW, pairs, responsable);
    }

    /**
     * Used to report baules as inapropiated
     * @param idUsuario String user id
     * @param idBaul String baul id
     * @param motivo String motive for the report
     * @param comentario String comment the user adds
     * @param responsable In this interface you catch all events from mainthread
     */
    public void reportInapropiated(String idUsuario, String idBaul, String motivo, String comentario, WebResponsable responsable) {
        ArrayList<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("id_usuario", idUsuario));
        pairs.add(new BasicNameValuePair("id_baul", idBaul));
        pairs.add(new BasicNameValuePair("motivo", motivo));
        pairs.add(new BasicNameValuePair("comentario", comentario));
        Services.getServices().makeRequestPostAsync(INAPROPIATED_CONTENT, pairs, responsable);
    }

    /**
     * For create a baul or updating the clips of the baul
     * @param idBaul String id baul
     * @param position int position of the clip
     * @param type String type of clip
     * @param url String url
     * @return WebObject with the response status and data
     */
    public WebObject uploadClipSync(String idBaul, int position,
                                    String type, String url) {

        ArrayList<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("id_baul", idBaul));
        pairs.add(new BasicNameValuePair("posicion", "" + position));
        pairs.add(new BasicNameValuePair("tipo", type));
        pairs.add(new BasicNameValuePair("url", url));

        return Services.getServices().makeRequestPost(SET_CLIP_TO_BAUL, pairs);
    }

    /**
     * Used to register the user view
     * @param idBaul String baul id
     * @param idUser String user id
     * @param responsable In this interface you  catch all events from mainthread
     */
    public AsyncTask<Void, Integer, Boolean> viewedsBaul(String idBaul, String idUser, WebResponsable responsable) {
        ArrayList<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("id_baul", idBaul));
        pairs.add(new BasicNameValuePair("id_usuario", idUser));
        return Services.getServices().makeRequestPostAsync(VIEWED_BAUL, pairs, responsable);
    }

    /**
     * Used to obtain the recommended images
     * @param responsable In this interface you catch all events from mainthread
     */
    public AsyncTask<Void, Integer, Boolean> getImagesRecomended(WebResponsable responsable) {
        return Services.getServices().makeRequestGetAsync(GET_IMAGES_RECOMMENDED, responsable);
    }

    /**
     * Used to delete all notifications
     * @param idUser String user id
     * @param responsable In this interface you catch all events from mainthread
     */
    public AsyncTask<Void, Integer, Boolean> clearNotifications(String idUser, WebResponsable responsable) {
        ArrayList<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("id_usuario", idUser));
        return Services.getServices().makeRequestPostAsync(CLEAR_NOTIFICATIONS, pairs, responsable);
    }

    /**
     * Used to obtain baul privacy
     * @param idBaul String baul id
     * @param responsable In this interface you catch all events from mainthread
     */
    public AsyncTask<Void, Integer, Boolean> getPrivacy(String idBaul, WebResponsable responsable) {
        ArrayList<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("id_baul", idBaul));
        return Services.getServices().makeRequestPostAsync(PRIVACY_BAUL, pairs, responsable);
    }

    /**
     * Used to search (baules, people and phrases)
     * @param idUser String user id
     * @param text String text to search
     * @param type String type of search:.- personas, baules, frases
     * @param responsable In this interface you catch all events from mainthread
     */
    public AsyncTask<Void, Integer,Boolean> searchSepya(String idUser, String text, String type, WebResponsable responsable) {
        ArrayList<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("busqueda", text));
        pairs.add(new BasicNameValuePair("tipo", type));
        pairs.add(new BasicNameValuePair("id_usuario", idUser));
        pairs.add(new BasicNameValuePair("so","android"));
        return Services.getServices().makeRequestPostAsync(SEARCH_BAULES_PEOPLE,pairs,responsable);
    }

    /**
     * Used to search people
     * @param idUser String user id
     * @param text String text to search
     * @param responsable In this interface you catch all events from mainthread
     */
    public AsyncTask<Void, Integer,Boolean> searchPeople(String idUser, String text, WebResponsable responsable) {
        return searchSepya(idUser,text,"personas",responsable);
    }

    /**
     * Used to search baules
     * @param idUser String user id
     * @param text String text to search
     * @param responsable In this interface you catch all events from mainthread
     */
    public AsyncTask<Void, Integer,Boolean> searchPBaules(String idUser, String text, WebResponsable responsable) {
        return searchSepya(idUser,text,"baules",responsable);
    }

    /**
     * Used to search phrases
     * @param idUser String user id
     * @param text String text to search
     * @param responsable In this interface you catch all events from mainthread
     */
    public AsyncTask<Void, Integer,Boolean> searchPPhrases(String idUser, String text, WebResponsable responsable) {
        return searchSepya(idUser,text,"frases",responsable);
    }


    /**
     * Used to create a phrase, this method uploads the image without text and the image with the text.
     * @param bmText Bitmap image with text
     * @param bm Bitmap image without text
     * @param textImage String text image
     * @param idUser String user id
     */
    @SuppressWarnings("deprecation")
    public WebObject createPhrase(Bitmap bmText,Bitmap bm, String textImage, String idUser){
        WebObject wo = new WebObject();

        Bitmap bitmapNoText = bm;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmapNoText.compress(CompressFormat.JPEG, 80, stream);
        byte[] bitmapdataNoText = stream.toByteArray();

        Bitmap bitmapText = bmText;
        ByteArrayOutputStream streamText = new ByteArrayOutputStream();
        bitmapText.compress(CompressFormat.JPEG, 80, streamText);
        byte[] bitmapdataText = streamText.toByteArray();

        MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            String escapedText = textImage.replace("'", "''" );
            Log.d("text image", escapedText);
            multipartEntity.addPart("id_usuario",
                    new StringBody(idUser, "text/plain", Charset.forName("UTF-8")));
            multipartEntity.addPart("texto",
                    new StringBody("" + escapedText, "text/plain", Charset.forName("UTF-8")));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        multipartEntity.addPart("image_nontext", new ByteArrayBody(
                bitmapdataNoText, ".jpg"));
        multipartEntity.addPart("image_text", new ByteArrayBody(
                bitmapdataText, ".jpg"));
        HttpPost httpPost = new HttpPost(CREATE_PHRASE);
        httpPost.setEntity(multipartEntity);
        HttpResponse response;
        try {
            response = Services.getServices().getClientRequest().execute(httpPost,Services.getServices().getContextHttp());
            wo.setStatus(response.getStatusLine().getStatusCode());
            wo.setData(Services.fromHTTPResponseToString(response));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return wo;
    }

    /**
     * Used to create a phrase.
     * @param bmText Bitmap image
     * @param bm Bitmap image
     * @param textImage String text
     * @param idUser String id user
     * @param responsable WebResponsable
     */
    public AsyncTask<Void,Integer,Boolean> createPhraseAsync(final Bitmap bmText,final Bitmap bm,final String textImage,
                                                             final String idUser, final WebResponsable responsable){
        AsyncTask<Void,Integer,Boolean> asyncTask = new AsyncTask<Void, Integer, Boolean>() {

            WebObject responseObject = null;
            @Override
            protected void onPreExecute() {
                responsable.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                responseObject = createPhrase(bmText,bm,textImage,idUser);
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                responsable.onFinish(responseObject);
                if(responseObject.isOK()){
                    responsable.onSuccess(responseObject);
                }else{
                    responsable.onFailure(responseObject);
                }
            }
        };
        asyncTask.execute();
        return asyncTask;
    }

    /**
     * Used to update a phrase.
     * @param idBaul String id baul
     * @param bmText Bitmap image
     * @param bm Bitmap image
     * @param textImage String text
     * @param idUser String id user
     * @param responsable WebResponsable
     */
    public AsyncTask<Void,Integer,Boolean> updatePhraseAsync(final String idBaul,final Bitmap bmText,final Bitmap bm,final String textImage,
                                                             final String idUser, final WebResponsable responsable){
        AsyncTask<Void,Integer,Boolean> asyncTask = new AsyncTask<Void, Integer, Boolean>() {

            WebObject responseObject = null;
            @Override
            protected void onPreExecute() {
                responsable.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                responseObject = updatePhrase(idBaul,bmText,bm,textImage, idUser);
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                responsable.onFinish(responseObject);
                if(responseObject.isOK()){
                    responsable.onSuccess(responseObject);
                }else{
                    responsable.onFailure(responseObject);
                }
            }
        };
        asyncTask.execute();
        return asyncTask;
    }

    /**
     * Used to update phrase.
     * @param idBaul String id baul
     * @param bmText Bitmap image
     * @param bm Bitmap image
     * @param textImage String text
     * @param idUser String id user
     */
    public WebObject updatePhrase(String idBaul, Bitmap bmText,Bitmap bm, String textImage,String idUser){
        WebObject wo = new WebObject();

        Bitmap bitmapNoText = bm;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmapNoText.compress(CompressFormat.JPEG, 80, stream);
        byte[] bitmapdataNoText = stream.toByteArray();

        Bitmap bitmapText = bmText;
        ByteArrayOutputStream streamText = new ByteArrayOutputStream();
        bitmapText.compress(CompressFormat.JPEG, 80, streamText);
        byte[] bitmapdataText = streamText.toByteArray();

        MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            String escapedText = textImage.replace("'", "''" );
            multipartEntity.addPart("id_baul",
                    new StringBody(idBaul, "text/plain", Charset.forName("UTF-8")));
            multipartEntity.addPart("id_usuario",
                    new StringBody(idUser, "text/plain", Charset.forName("UTF-8")));
            multipartEntity.addPart("texto",
                    new StringBody(""+escapedText, "text/plain", Charset.forName("UTF-8")));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        multipartEntity.addPart("image_nontext", new ByteArrayBody(
                bitmapdataNoText, ".jpg"));
        multipartEntity.addPart("image_text", new ByteArrayBody(
                bitmapdataText, ".jpg"));
        HttpPost httpPost = new HttpPost(UPDATE_PHRASE);
        httpPost.setEntity(multipartEntity);
        HttpResponse response;
        try {
            response = Services.getServices().getClientRequest().execute(httpPost,Services.getServices().getContextHttp());
            wo.setStatus(response.getStatusLine().getStatusCode());
            wo.setData(Services.fromHTTPResponseToString(response));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return wo;
    }

    /**
     * Uploads the form data and the audio file, if any, to the given url
     * @param url String url
     * @param keyFormAudioFile String key form audio file
     * @param audioFile File audio file
     * @param data NameValuePair
     * @return WebObject with the response status and data
     */
    @SuppressWarnings("deprecation")
    public WebObject uploadMusicSongToBaul
    (String url, String keyFormAudioFile, File audioFile,
     List<NameValuePair> data) {

        WebObject wo = new WebObject();
        HttpPost httppost = new HttpPost(url);


        MultipartEntity reqEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);
        for (int i = 0; i < data.size(); i++) {
            try {
                String value = data.get(i).getValue();
                reqEntity.addPart(data.get(i).getName(),
                        new StringBody(value == null ? "" : value, "text/plain", Charset.forName("UTF-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if (audioFile != null) {
            reqEntity.addPart(keyFormAudioFile,
                    new FileBody(audioFile, "audio/mpeg"));
        }

        httppost.setEntity(reqEntity);

        HttpResponse response = null;
        try {
            response = Services.getServices().getClientRequest().execute(httppost,Services.getServices().getContextHttp());
            wo.setStatus(response.getStatusLine().getStatusCode());
            wo.setData(Services.fromHTTPResponseToString(response));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return wo;
    }

    /**
     * Runs uploadMusicSongToBaul in the background
     * @param url String url
     * @param keyAudioFile String key audio file
     * @param fileAudio File audio file
     * @param data NameValuePair
     * @param responsable WebResponsable
     */
    public AsyncTask<Void,Integer,Boolean> uploadMusicSongToBaulAsync(final String url,
                                                                       final String keyAudioFile, final File fileAudio,
                                                                       final List<NameValuePair> data, final WebResponsable responsable){

        AsyncTask<Void,Integer,Boolean> asyncTask = new AsyncTask<Void, Integer, Boolean>() {

            WebObject responseObject = null;
            @Override
            protected void onPreExecute() {
                responsable.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                responseObject = uploadMusicSongToBaul(url, keyAudioFile, fileAudio, data);
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                responsable.onFinish(responseObject);
                if(responseObject.isOK()){
                    responsable.onSuccess(responseObject);
                }else{
                    responsable.onFailure(responseObject);
                }
            }
        };
        asyncTask.execute();
        return asyncTask;
    }

    /**
     * Used to upload an image clip of the baul
     * @param bm Bitmap clip image
     * @param idBaul String id baul
     * @param position int
     * @param type String type
     * @return WebObject with the response status and data
     */
    @SuppressWarnings("deprecation")
    public WebObject uploadClipSync(Bitmap bm, String idBaul,
                                    int position, String type) {

        WebObject wo = new WebObject();

        Bitmap bitmap = bm;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(CompressFormat.JPEG, 80, stream);
        byte[] bitmapdata = stream.toByteArray();

        MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            multipartEntity.addPart("id_baul",
                    new StringBody(idBaul, "text/plain", Charset.forName("UTF-8")));
            multipartEntity.addPart("posicion",
                    new StringBody("" + position, "text/plain", Charset.forName("UTF-8")));
            multipartEntity.addPart("tipo",
                    new StringBody(type, "text/plain", Charset.forName("UTF-8")));
            multipartEntity.addPart("url",
                    new StringBody("", "text/plain", Charset.forName("UTF-8")));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        multipartEntity.addPart("bitmap", new ByteArrayBody(
                bitmapdata, ".jpg"));

        HttpPost httpPost = new HttpPost(SET_CLIP_TO_BAUL);
        httpPost.setEntity(multipartEntity);
        HttpResponse response;
        try {
            response = Services.getServices().getClientRequest().execute(httpPost,Services.getServices().getContextHttp());
            wo.setStatus(response.getStatusLine().getStatusCode());
            wo.setData(Services.fromHTTPResponseToString(response));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return wo;

    }

}
